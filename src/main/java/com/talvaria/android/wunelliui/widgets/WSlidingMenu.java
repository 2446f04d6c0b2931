package com.talvaria.android.wunelliui.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Talvaria Sliding Menu
 * 
 * Programmatically construct layout using
 *  1. getMapContainerID()
 *  2. getContentContainerID()
 *  3. getMenuContainerID()
 *  
 *  Then use toggleMenu() to open/close the menu.
 *  
 *  You can force the menu open or closed using openMenu() or closeMenu().
 *  
 *  Implement the IOnSlidingMenuListener for even awesomer sauce.
 */
public class WSlidingMenu extends FrameLayout
{
	private IOnSlidingMenuListener listener;
	private LinearLayout mapContainer, menuContainer, contentContainer;
	private FrameLayout.LayoutParams mapLayoutParams, menuLayoutParams, contentLayoutParams, shadowLayoutParams;
	private Scroller menuScroller, contentScroller;
	private View shadowView;
	private GestureDetector gestureDetector;
	private int offsetPixels = 0, menuOffset;
	private boolean isOpening = false, isMoving = false, isOpen = false, shadowEnabled = true;
	private Handler menuHandler, contentHandler;
	
	public WSlidingMenu(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setUpReusables(context);
	}

	public WSlidingMenu(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setUpReusables(context);
	}

	public WSlidingMenu(Context context)
	{
		super(context);
		setUpReusables(context);
	}
	
	/**
	 * Set the offset for the menu
	 * 
	 * @param pixelsFromRight
	 * Menu's right-side offset in density-independent pixels
	 */
	public void setOffSet(int pixelsFromRight)
	{
		offsetPixels = Math.round((pixelsFromRight * getContext().getResources().getDisplayMetrics().density));
		menuOffset = menuContainer.getMeasuredWidth() - offsetPixels;
	}
	
	/**
	 * Shadow enabled on/off
	 * 
	 * @param enabled
	 * True for shadow, false for no shadow
	 */
	public void setShadowEnabled(boolean enabled)
	{
		shadowEnabled = enabled;
	}
	
	/**
	 * Set the shadow's color
	 * 
	 * @param colorResource
	 * Color resouce from colors.xml
	 * Tip: use colors with transparency (alpha)
	 */
	public void setShadowColor(int colorResource)
	{
		shadowView.setBackgroundColor(getResources().getColor(colorResource));
	}
	
	private void setUpReusables(Context c)
	{
		gestureDetector = new GestureDetector(c, new SwipeGestureListener());
		
		menuScroller = new Scroller(c, new DecelerateInterpolator());
		contentScroller = new Scroller(c, new DecelerateInterpolator());
		
		contentContainer = new LinearLayout(c);
		contentContainer.setId(4527186);
		
		shadowView = new View(c);
		shadowView.setId(4527187);
		shadowView.setVisibility(View.INVISIBLE);
		
		menuContainer = new LinearLayout(c);
		menuContainer.setId(4527188);
		menuContainer.setVisibility(View.INVISIBLE);
		menuContainer.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (gestureDetector.onTouchEvent(event))
				{
					if (!menuIsMoving()) //We're not animating so we can close the menu
					{
						if (menuIsOpenOrOpening()) //The menu is open or opening so close it
						{
							toggleMenu();
						}
					}
				}
				
				return true;
			}
		});
		
		mapContainer = new LinearLayout(c);
		mapContainer.setId(4527185);

		mapLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		contentLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		shadowLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		menuLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.FILL_PARENT);
		
		addView(mapContainer, mapLayoutParams);
		addView(contentContainer, contentLayoutParams);
		addView(shadowView, shadowLayoutParams);
		addView(menuContainer, menuLayoutParams);
	}
	
	/**
	 * Set the Sliding Menu listener
	 * 
	 * @param i
	 * Object that implements the IOnSlidingMenuListener interface
	 */
	public void setSlidingMenuListener(IOnSlidingMenuListener i)
	{
		this.listener = i;
	}
	
	/**
	 * Map Container ID
	 */
	public int getMapContainerID()
	{
		return mapContainer.getId();
	}
	
	/**
	 * Menu Container ID
	 */
	public int getMenuContainerID()
	{
		return menuContainer.getId();
	}
	
	/**
	 * Content Container ID
	 */
	public int getContentContainerID()
	{
		return contentContainer.getId();
	}
	
	/**
	 * Open the menu
	 */
	public void openMenu()
	{
		if (listener != null)
		{
			listener.onSlidingMenuMoving();
		}
		
		//Bools
		isOpening = true;
		isMoving = true;
		
		//Shadow
		shadowView.setVisibility((shadowEnabled? View.VISIBLE : View.GONE));
		
		//Scrollers
		menuOffset = menuContainer.getMeasuredWidth() - offsetPixels;
		contentScroller.startScroll(0, 0, -menuOffset, 0, 250);
		menuScroller.startScroll(menuOffset, 0, -menuOffset, 0, 250);
		
		//Handlers
		contentHandler = new Handler();
		contentHandler.postDelayed(contentRunnable, 8);
		
		menuHandler = new Handler();
		menuHandler.postDelayed(menuRunnable, 8);
	}
	
	/**
	 * Close the menu
	 */
	public void closeMenu()
	{
		if (listener != null)
		{
			listener.onSlidingMenuMoving();
		}
		
		//Bools
		isOpening = false;
		isMoving = true;

		//Scrollers
		menuOffset = menuContainer.getMeasuredWidth() - offsetPixels;
		contentScroller.startScroll(-menuOffset, 0, menuOffset, 0, 250);
		menuScroller.startScroll(0, 0, menuOffset, 0, 250);
		
		//Handlers
		contentHandler = new Handler();
		contentHandler.postDelayed(contentRunnable, 8);
		
		menuHandler = new Handler();
		menuHandler.postDelayed(menuRunnable, 8);
	}
	
	/**
	 * Toggles the menu open or closed
	 */
	public void toggleMenu()
	{
		if (isOpen)
		{
			closeMenu();
		}
		else
		{
			openMenu();
		}
	}
	
	/**
	 * Is the menu open or opening?
	 * 
	 * @return
	 * True if open or opening, false if not
	 */
	public boolean menuIsOpenOrOpening()
	{
		return (isOpen || isOpening);
	}
	
	/**
	 * Is the menu moving?
	 * 
	 * @return
	 * True if moving, false if not
	 */
	public boolean menuIsMoving()
	{
		return isMoving;
	}
	
	private Runnable menuRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			updateMenuScroll();
		}
	};
	
	private Runnable contentRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			updateContentScroll();
		}
	};
	
	private void updateMenuScroll()
	{
		if (menuScroller.computeScrollOffset())
		{
			menuContainer.setVisibility(View.VISIBLE);
			int x = menuScroller.getCurrX();
			int y = menuScroller.getCurrY();
			menuContainer.scrollTo(x, y);
			menuHandler.postDelayed(menuRunnable, 8);
		}
		else
		{
			isMoving = false;
			
			if (isOpening)
			{
				isOpen = true;
				
				if (listener != null)
				{
					listener.onSlidingMenuOpened();
				}
			}
			else
			{
				isOpen = false;
				menuContainer.setVisibility(View.GONE);
				
				if (listener != null)
				{
					listener.onSlidingMenuClosed();
				}
				
				shadowView.setVisibility(INVISIBLE);
			}
		}
	}
	
	private void updateContentScroll()
	{
		if (contentScroller.computeScrollOffset())
		{
			int x = contentScroller.getCurrX();
			int y = contentScroller.getCurrY();
			contentContainer.scrollTo(x, y);
			contentHandler.postDelayed(contentRunnable, 8);
		}
	}
	
	/**
	 * Implement these to catch sliding menu's open/close/moving events
	 */
	public interface IOnSlidingMenuListener
	{
		void onSlidingMenuOpened();
		
		void onSlidingMenuClosed();
		
		void onSlidingMenuMoving();
	}
	
	private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onFling(MotionEvent start, MotionEvent finish, float vX, float vY)
		{
			//Check X
			if (start.getX() - finish.getX() > 60)
			{
				if (Math.abs(vX) > 100)
				{
					return true;
				}
			}
			
			return false;
		}
	}
}
