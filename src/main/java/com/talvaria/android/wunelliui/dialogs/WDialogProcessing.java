/*
 * Shows a frameless progress dialog with a transparent window background, whose message comes from
 * an optional "dialog-message" argument and can be replaced later through updateFeedback. onCreate
 * sets the style, onCreateView inflates the layout and fills in the message, and onActivityCreated
 * starts the entry animations once the view exists.
 */
package com.talvaria.android.wunelliui.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.talvaria.android.wunelliui.R;
import com.talvaria.android.wunelliutilities.StringUtils;

public class WDialogProcessing extends DialogFragment {
    
    public static WDialogProcessing newInstance() {
         WDialogProcessing frag = new WDialogProcessing();
        return frag;
    }
    
    /**
     * Stores the message under the same "dialog-message" key that onCreateView reads back, so the
     * text is restored if the fragment is recreated.
     */
    public static WDialogProcessing newInstance(String message) {
        WDialogProcessing frag = new WDialogProcessing();
        Bundle b = new Bundle();
        b.putString("dialog-message", message);
        frag.setArguments(b);
        return frag;
   }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background leaves only the layout's own faded and box views
        // visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        View v = inflater.inflate(R.layout.wdialog_processing, container);

        if(getArguments() != null) {
            // Only a message that passes the whitespace check replaces the layout's text;
            // otherwise the layout's own text stays.
            if(!StringUtils.isNullOrWhiteSpace(getArguments().getString("dialog-message"))) {
                ((TextView)v.findViewById(R.id.wdialog_processing_message)).setText(getArguments().getString("dialog-message"));
            }
        }
        
        return v;
    }
    
    /**
     * getView is null before onCreateView or after the view is destroyed, and the update is then
     * silently dropped.
     */
    public void updateFeedback(String message) {
        if(getView() != null) 
            ((TextView)getView().findViewById(R.id.wdialog_processing_message)).setText(message);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View fadedLayout = getView().findViewById(R.id.wdialog_processing_faded_layout);
        View boxLayout = getView().findViewById(R.id.wdialog_processing_box_layout);
        
        // A non-null tag on the faded layout skips both entry animations, and a view whose
        // visibility is GONE is not animated either.
        if (fadedLayout.getTag()==null) {           
            if(fadedLayout.getVisibility()!=View.GONE) {
                Animation bgAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_bg_in);
                fadedLayout.startAnimation(bgAnimation);
            }
            if(boxLayout.getVisibility() != View.GONE) {
                Animation boxAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_box_in);             
                boxLayout.startAnimation(boxAnimation);
            }
        }
    }
}
