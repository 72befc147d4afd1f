/*
 * Tests the rows that MemeAdapter builds for MainActivity's list by clicking their buttons. Each
 * test then checks the sound files, the stored memes, the icons, the toasts and the started
 * intents. setUp lets a first launch store the catalogue and finish, then keeps the adapter of a
 * second launch, so the rows show stored memes. A sound reaches disk either through the row's
 * download from the local server in the background, or through downloaded(), which copies the same
 * bytes from the server's data folder. Rows are rebuilt with getView on each look.
 */
package com.welnerel.sonsmemesengracados.adapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.welnerel.sonsmemesengracados.Backend;
import com.welnerel.sonsmemesengracados.MainActivity;
import com.welnerel.sonsmemesengracados.R;
import com.welnerel.sonsmemesengracados.application.Constantes;
import com.welnerel.sonsmemesengracados.dao.AudioMemeDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/** The rows of the start's list: Aplausos, Buzina (category 28), Risada, Suspense (renamable). */
@RunWith(RobolectricTestRunner.class)
public class MemeAdapterTest {

    /**
     * The server's audio objects on disk, relative to the working directory and named as the
     * meme's file, such as aplausos.wav.
     */
    private static final File SOUNDS = new File("stubs/data/s3/masterappa/audiomeme/audio");

    private MainActivity activity;
    private ListView list;
    private MemeAdapter adapter;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // The first start finishes once it has stored the catalogue; only the second shows the
        // list.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.idleUntil(first::isFinishing);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.lista);
        adapter = (MemeAdapter) list.getAdapter();
    }

    private View row(int position) {
        return adapter.getView(position, null, list);
    }

    private static ImageButton button(View row, int id) {
        return row.findViewById(id);
    }

    /**
     * Puts the sound where Constantes.file expects it without a download; Files.copy throws if
     * that file already exists, so it runs once per meme and test.
     */
    private File downloaded(int position) throws Exception {
        File file = Constantes.file(activity, adapter.getItem(position));
        Files.copy(new File(SOUNDS, file.getName()).toPath(), file.toPath());
        return file;
    }

    /**
     * Compares the resource id that the icon's drawable was created from.
     */
    private static void assertIcon(int drawable, ImageButton button) {
        assertEquals(drawable, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void downloadMovesTheSoundIntoAudioAndSwitchesTheButtons() throws Exception {
        // A click shows the download_start toast at once and fetches in the background; the test
        // waits for the final file.
        button(row(0), R.id.btn_download).performClick();
        assertEquals(activity.getString(R.string.download_start), ShadowToast.getTextOfLatestToast());
        final File file = Constantes.file(activity, adapter.getItem(0));
        Backend.idleUntil(file::exists);

        // The file has the same bytes as the server's object, progress is 100 and audio/temp holds
        // nothing, so the finished file was moved out of it.
        assertArrayEquals(Files.readAllBytes(new File(SOUNDS, "aplausos.wav").toPath()), Files.readAllBytes(file.toPath()));
        assertEquals(100, adapter.getItem(0).getProgressFile());
        assertFalse(new File(Constantes.diretorio(activity, "audio/temp"), "aplausos.wav").exists());
        View row = row(0);
        // Once downloaded, the row swaps the download button for play, share, WhatsApp share and
        // delete.
        assertEquals(View.GONE, row.findViewById(R.id.btn_download).getVisibility());
        for (int id : new int[]{R.id.btn_play, R.id.btn_share, R.id.btn_share_whatsapp, R.id.btn_delete})
            assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
    }

    @Test
    public void aDownloadMarkedCancelledStopsAndLeavesNoFile() throws Exception {
        button(row(2), R.id.btn_download).performClick();
        // Set to 2 right after the click, while the fetch runs; the test then waits for the field
        // to go back to 0.
        adapter.getItem(2).setDownload(2);
        Backend.idleUntil(() -> adapter.getItem(2).getDownload() == 0);
        // 500 ms and a further idle let any last step of the background work land before the
        // checks.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertFalse(new File(Constantes.diretorio(activity, "audio/temp"), "risada.wav").exists());
        assertFalse(Constantes.file(activity, adapter.getItem(2)).exists());
    }

    @Test
    public void playStartsAndStopsADownloadedSound() throws Exception {
        File file = downloaded(0);
        // Gives the file a 1000 ms duration and no preparation delay; ShadowMediaPlayer rejects a
        // data source it has no info for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.fromFile(file)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // as on a device, a call in a state that doesn't allow it throws
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        ImageButton play = button(row(0), R.id.btn_play);

        // Play shows the stop icon, and stop brings back the play icon without the not-supported
        // toast.
        play.performClick();
        assertIcon(R.drawable.stop, play);
        play.performClick();
        assertIcon(R.drawable.play, play);
        assertNotEquals(activity.getString(R.string.audio_not_suport), ShadowToast.getTextOfLatestToast());
        // and it plays again
        play.performClick();
        assertIcon(R.drawable.stop, play);
    }

    @Test
    public void aSoundThatCannotPlayGivesTheNotSupportedToast() throws Exception {
        // No MediaInfo is registered for this file, so the shadow player can't open it and the row
        // falls back to the toast and the play icon.
        downloaded(3);
        ImageButton play = button(row(3), R.id.btn_play);
        play.performClick();

        assertEquals(activity.getString(R.string.audio_not_suport), ShadowToast.getTextOfLatestToast());
        assertIcon(R.drawable.play, play);
    }

    @Test
    public void deleteAfterADownloadRemovesTheSoundAndBringsBackTheDownloadButton() throws Exception {
        button(row(0), R.id.btn_download).performClick();
        File file = Constantes.file(activity, adapter.getItem(0));
        Backend.idleUntil(file::exists);

        // Delete removes the file at once, and a rebuilt row offers the download again.
        button(row(0), R.id.btn_delete).performClick();
        assertFalse(file.exists());
        View row = row(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_download).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.btn_play).getVisibility());
    }

    @Test
    public void shareSendsTheSoundToAnyAppOrToWhatsappUnderItsName() throws Exception {
        File file = downloaded(0);
        View row = row(0);
        // A row for another meme is built after this one; the clicks below must still share
        // aplausos.wav.
        row(1);

        button(row, R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("aplausos.wav", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        // a content uri that the receiving app can read
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The sound goes out as a content uri with a read grant; querying it gives the file's name
        // and its size in bytes.
        assertEquals("content", stream.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (Cursor shared = activity.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            assertEquals("aplausos.wav", shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }

        button(row, R.id.btn_share_whatsapp).performClick();
        chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("aplausos.wav", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The WhatsApp variant targets com.whatsapp and shares the same uri.
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(stream, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void favouriteIsStoredAndTheIconFollowsAndOnlyCategory28LeavesTheList() {
        View aplausos = row(0);
        row(1);
        button(aplausos, R.id.btn_favorite).performClick();
        // Row 0 is meme 102; favouring it stores the flag and keeps all four rows.
        assertTrue(new AudioMemeDao().query("id=?", new String[]{"102"}).isFavorito());
        assertEquals(4, adapter.getCount());
        assertIcon(R.drawable.favorite_on, button(row(0), R.id.btn_favorite));

        button(row(0), R.id.btn_favorite).performClick();
        assertFalse(new AudioMemeDao().query("id=?", new String[]{"102"}).isFavorito());
        assertIcon(R.drawable.favorite_off, button(row(0), R.id.btn_favorite));

        View buzina = row(1);
        row(0);
        // Favouring Buzina, of category 28, drops it from the list, which leaves three rows with
        // Risada at position 1.
        button(buzina, R.id.btn_favorite).performClick();
        assertEquals(3, adapter.getCount());
        assertEquals("Risada", adapter.getItem(1).getTitle());
    }

    @Test
    public void renameStoresTheNewTitleAndIgnoresEmptyInput() {
        // Only row 3, Suspense (meme 103), offers the rename button.
        assertEquals(View.GONE, row(0).findViewById(R.id.btn_edite).getVisibility());
        View row = row(3);
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_edite).getVisibility());

        rename(row, "Suspense total");
        assertEquals("Suspense total", new AudioMemeDao().query("id=?", new String[]{"103"}).getTitle());
        // An empty title is not stored, so 103 keeps Suspense total.
        rename(row, "");
        assertEquals("Suspense total", new AudioMemeDao().query("id=?", new String[]{"103"}).getTitle());
    }

    private void rename(View row, String title) {
        button(row, R.id.btn_edite).performClick();
        // The dialog's text field is found by walking its view tree, not by id.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(title);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted to the main looper.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first EditText under view, or null if there is none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
