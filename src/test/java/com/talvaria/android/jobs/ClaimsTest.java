/*
 * Drives the app's documents and claims screens under Robolectric, then checks what reached the
 * test server's upload store and the incident content provider. Each test boots a registered host,
 * clicks views by id, picks images and polls with host.until until a condition holds or its
 * timeout passes. The helpers photographed, openClaims and addPhoto wrap the click-then-wait
 * steps. incidentId parses an uploaded file name, encryptedEntries reads only the zip headers of
 * an upload, and incident reads one provider row. Uploads are read by index, so the assertions
 * rely on the order in which the server recorded them.
 */
package com.talvaria.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.talvaria.android.host.AppRunner;
import com.talvaria.android.host.Host;
import com.talvaria.android.insurancebox.R;
import com.talvaria.android.vanguard.sqlite.ContentProviderVanguard;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Jobs 11 and 12: licence photos and claims, each stored as an encrypted archive and uploaded. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ClaimsTest {

    /**
     * Account key for host.server().uploads; the empty-claim test also expects it in the stored
     * incident's name column.
     */
    private static final String USER = "alice@example.com";

    @Test
    public void licenceFrontAndBackAreShownStoredEncryptedAndUploaded() throws Exception {
        Host host = Host.boot().registered();
        host.screen().findViewById(R.id.fragment_menu_documents).performClick();
        host.run(300);
        photographed(host, R.id.fragment_documents_front_button, R.id.fragment_documents_front_image);
        // The back-photo button looked up next is expected on screen after this tap.
        host.tap("Back");
        photographed(host, R.id.fragment_documents_back_button, R.id.fragment_documents_back_image);

        // The uploads are only awaited after leaving the documents screen, for up to 30 seconds.
        host.screen().findViewById(R.id.fragment_menu_home).performClick();
        assertTrue(host.until(() -> host.server().uploads(USER).size() == 2, 30000));
        List<Map.Entry<String, byte[]>> files = host.server().uploads(USER);
        // Front then back: both names carry the "2/doc_" prefix and differ only in the trailing
        // number, 1 for the front photo and 7 for the back.
        assertTrue(files.get(0).getKey(), files.get(0).getKey().matches("2/doc_\\w+_1\\.zip"));
        assertTrue(files.get(1).getKey(), files.get(1).getKey().matches("2/doc_\\w+_7\\.zip"));
        // Each archive holds exactly one encrypted entry, named with the same number as the
        // upload.
        assertEquals(List.of("doc_1.jpg"), encryptedEntries(files.get(0).getValue()));
        assertEquals(List.of("doc_7.jpg"), encryptedEntries(files.get(1).getValue()));
    }

    @Test
    public void licencePhotoTakenWhileTheScreenIsRecreatedIsShownOnItsPage() {
        Host host = Host.boot().registered();
        host.screen().findViewById(R.id.fragment_menu_documents).performClick();
        host.run(300);
        host.screen().findViewById(R.id.fragment_documents_front_button).performClick();
        host.pickImage(true);
        // The documents menu is clicked again after this pause, and the front placeholder is then
        // expected to be hidden.
        host.run(3000);
        host.screen().findViewById(R.id.fragment_menu_documents).performClick();
        // The failure message lists every text on screen. The view is looked up anew on each poll
        // because the page may be rebuilt, and it is null until the page is shown.
        assertTrue(host.texts().toString(), host.until(() -> {
            View empty = host.screen().findViewById(R.id.fragment_documents_front_image);
            return empty != null && empty.getVisibility() == View.GONE;
        }, 30000));
    }

    @Test
    public void claimWithPhotoAndLocationIsSent() throws Exception {
        Host host = Host.boot().registered().allowPermissions();
        // Coordinates, speed 0 and the current time as the fix the claim can attach.
        host.location(51.5014, -0.1419, 0, System.currentTimeMillis());
        // Answering Yes is what makes the stored latitude and longitude match this fix.
        View claims = openClaims(host, "Yes");

        claims.findViewById(R.id.fragment_claims_call_us).performClick();
        // Robolectric records started activities, so the call button must have started a dial
        // intent whose data is "tel:" plus the number resource.
        Intent dial = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + host.app.getString(R.string.fragment_claims_number), dial.getDataString());

        addPhoto(host, claims, 1);
        Host.type(claims.findViewById(R.id.fragment_claims_license_details), "Other driver AB123");
        Host.type(claims.findViewById(R.id.fragment_claims_phone), "07700 900123");
        claims.findViewById(R.id.fragment_claims_send).performClick();
        assertTrue(host.texts().toString(), host.until(() -> host.find("Claim sent") != null, 30000));

        Map.Entry<String, byte[]> file = host.server().uploads(USER).get(0);
        long id = incidentId(file.getKey());
        // Entries come back sorted: the photo named with the incident id and its index 1, then the
        // two text files.
        assertEquals(List.of("Incident_" + id + "_1.jpg", "freetext.txt", "metadata.txt"), encryptedEntries(file.getValue()));
        // Indices follow the helper's order: 0 contact, 1 name, 2 notes, 3 latitude, 4 longitude,
        // 5 status.
        String[] row = incident(host, id);
        assertEquals("07700 900123", row[0]);
        assertEquals("Other driver AB123", row[2]);
        assertEquals(51.5014, Double.parseDouble(row[3]), 1e-9);
        assertEquals(-0.1419, Double.parseDouble(row[4]), 1e-9);
        assertEquals("5", row[5]);
    }

    @Test
    public void tappedPhotoIsRemovedEmptyClaimIsSentAndTheNextIsItsOwnIncident() throws Exception {
        Host host = Host.boot().registered().allowPermissions();
        host.location(51.5014, -0.1419, 0, System.currentTimeMillis());
        View claims = openClaims(host, "No");
        ViewGroup thumbnails = claims.findViewById(R.id.fragment_uploadincident_images_layout);
        addPhoto(host, claims, 1);
        addPhoto(host, claims, 2);
        // Removes the first photo, so the remaining photo keeps its number 2, as the entry name
        // checked below shows.
        thumbnails.getChildAt(0).performClick();
        assertEquals(1, thumbnails.getChildCount());

        // nothing typed in: the claim goes out with the fallbacks the form fills in
        claims.findViewById(R.id.fragment_claims_send).performClick();
        assertTrue(host.texts().toString(), host.until(() -> host.find("Claim sent") != null, 30000));
        Map.Entry<String, byte[]> first = host.server().uploads(USER).get(0);
        long firstId = incidentId(first.getKey());
        assertEquals(List.of("Incident_" + firstId + "_2.jpg", "freetext.txt", "metadata.txt"), encryptedEntries(first.getValue()));
        String[] row = incident(host, firstId);
        // No phone typed gives "0", the name falls back to the account, and answering No leaves
        // both coordinates at 0.
        assertEquals("0", row[0]);
        assertEquals(USER, row[1]);
        assertEquals("", row[2]);
        assertEquals(0, Double.parseDouble(row[3]), 0);
        assertEquals(0, Double.parseDouble(row[4]), 0);

        // Dismissing the confirmation clears the thumbnails, so the next claim starts with no
        // photos.
        host.tap("OK");
        assertEquals(0, thumbnails.getChildCount());
        addPhoto(host, claims, 1);
        claims.findViewById(R.id.fragment_claims_send).performClick();
        // The upload count is checked as well because the first "Claim sent" text could still be
        // found.
        assertTrue(host.until(() -> host.server().uploads(USER).size() == 2 && host.find("Claim sent") != null, 30000));
        Map.Entry<String, byte[]> second = host.server().uploads(USER).get(1);
        long secondId = incidentId(second.getKey());
        // A second send must create a new incident, not reuse the first id.
        assertNotEquals(firstId, secondId);
        assertEquals(List.of("Incident_" + secondId + "_1.jpg", "freetext.txt", "metadata.txt"), encryptedEntries(second.getValue()));
        assertEquals(2, host.server().uploads(USER).size());
    }

    /** Takes a licence photo from a page and waits until the page shows it. */
    private static void photographed(Host host, int button, int placeholder) {
        host.screen().findViewById(button).performClick();
        host.pickImage();
        // The placeholder is captured once. Hiding it is the sign that the photo is shown.
        View empty = host.screen().findViewById(placeholder);
        assertTrue(host.until(() -> empty.getVisibility() == View.GONE, 30000));
        // The photo is expected as a bitmap background on the placeholder's parent.
        assertTrue(((View) empty.getParent()).getBackground() instanceof BitmapDrawable);
    }

    private static View openClaims(Host host, String locationAnswer) {
        host.screen().findViewById(R.id.fragment_menu_claims).performClick();
        // Clicking Claims asks about location first; the answer must be tapped before the form is
        // usable.
        assertTrue(host.until(() -> host.find("Send your current location with the claim?") != null, 10000));
        host.tap(locationAnswer);
        // The root view is returned so that every claims view can be found from it.
        return host.screen().findViewById(R.id.fragment_claims_send).getRootView();
    }

    /**
     * thumbnails is the expected total count after this photo, not an increment.
     */
    private static void addPhoto(Host host, View claims, int thumbnails) {
        claims.findViewById(R.id.fragment_claims_add1).performClick();
        host.pickImage();
        ViewGroup layout = claims.findViewById(R.id.fragment_uploadincident_images_layout);
        assertTrue(host.until(() -> layout.getChildCount() == thumbnails, 30000));
    }

    private static long incidentId(String uploaded) {
        // For example, "3/Incident_ab_42.zip" passes, and the greedy ".*" makes the replacement
        // keep the digits after the last underscore, giving 42.
        assertTrue(uploaded, uploaded.matches("3/Incident_\\w+_\\d+\\.zip"));
        return Long.parseLong(uploaded.replaceAll(".*_(\\d+)\\.zip", "$1"));
    }

    /** Contact, name, notes, latitude, longitude and status of the stored incident. */
    private static String[] incident(Host host, long id) {
        // Selects by the id and expects exactly one row.
        try (Cursor c = host.app.getContentResolver().query(ContentProviderVanguard.CONTENT_URI_INCIDENT,
                null, "a = " + id, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            List<String> out = new ArrayList<>();
            // getString also returns the coordinates as text, which the callers parse as doubles.
            for (String col : new String[]{"c", "b", "f", "d", "e", "g"}) out.add(c.getString(c.getColumnIndex(col)));
            return out.toArray(new String[0]);
        }
    }

    /** The entry names of an archive, each checked to be AES-256 encrypted (headers only, nothing decrypted). */
    @SuppressWarnings("unchecked")
    private static List<String> encryptedEntries(byte[] archive) throws Exception {
        // The bytes are written to a temporary file, which zip4j's ZipFile then reads.
        File f = File.createTempFile("upload", ".zip");
        Files.write(f.toPath(), archive);
        List<FileHeader> headers = new ZipFile(f).getFileHeaders();
        for (FileHeader h : headers) {
            assertTrue(h.getFileName(), h.isEncrypted());
            // In zip4j, strength 3 is the 256-bit AES setting.
            assertEquals(3, h.getAesExtraDataRecord().getAesStrength());
        }
        // Names are sorted so the comparison does not depend on the order of entries in the
        // archive.
        return headers.stream().map(FileHeader::getFileName).sorted().collect(Collectors.toList());
    }
}
