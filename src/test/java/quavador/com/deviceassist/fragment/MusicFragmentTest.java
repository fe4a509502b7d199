/*
 * Walks through the music panel of the chat page against a speaker. It signs in, adds a device and
 * opens its chat, then taps list rows and the panel's buttons. It checks both the views and the
 * speaker state that AppTestCase reads. Each tap sends a command, so the test waits on the speaker
 * or on the view that the reply updates before it checks anything further.
 */
package quavador.com.deviceassist.fragment;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import quavador.com.deviceassist.AppTestCase;
import quavador.com.deviceassist.R;
import quavador.com.deviceassist.activity.ChatActivity;
import quavador.com.deviceassist.activity.MainActivity;

public class MusicFragmentTest extends AppTestCase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void chatPageControlsTheSpeakersMusic() throws Exception {
        MainActivity main = signIn(newUser());
        // The timestamp in the name gives each run its own device and its own speaker state.
        String device = "QuavaDor_Speaker_" + System.nanoTime();
        addDevice(main, device, "AA:BB:CC:00:00:04");
        row((RecyclerView) main.findViewById(R.id.rv_devices), 0).findViewById(R.id.btn_chat).performClick();
        ChatActivity chat = (ChatActivity) start(main, ChatActivity.class);
        View music = chat.findViewById(R.id.music_content);

        // Two pages of the speaker's list make one list of seven, with its current track
        RecyclerView list = music.findViewById(R.id.rv_musiclist);
        waitUntil("music list", () -> list.getAdapter().getItemCount() == 7);
        assertEquals("晴天", text(music, R.id.tv_music_name_title));

        View third = row(list, 2);
        third.performClick();
        // Tapping the row at index 2 must move the speaker's current index to 2; afterwards only
        // that row shows the playing mark.
        waitUntil("speaker plays", () -> speakerState(device).optInt("current") == 2);
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.tv_music_playing).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_music_playing).getVisibility());

        // The shrink layout opens the expanded panel, the list icon opens the list from there, and
        // the list's own close button hides it again.
        music.findViewById(R.id.layout_shrink).performClick();
        assertEquals(View.VISIBLE, music.findViewById(R.id.layout_expand).getVisibility());
        music.findViewById(R.id.iv_list).performClick();
        assertEquals(View.VISIBLE, music.findViewById(R.id.layout_music_list).getVisibility());
        music.findViewById(R.id.tv_musiclist_close).performClick();
        assertEquals(View.GONE, music.findViewById(R.id.layout_music_list).getVisibility());

        SeekBar volume = music.findViewById(R.id.sb_volume);
        music.findViewById(R.id.tv_volume_up).performClick();
        // One up tap reaches 50 and two down taps reach 30, so each tap moves the volume by 10;
        // the speaker must end at the same 30.
        waitUntil("volume up", () -> volume.getProgress() == 50);
        music.findViewById(R.id.tv_volume_down).performClick();
        music.findViewById(R.id.tv_volume_down).performClick();
        waitUntil("volume down", () -> volume.getProgress() == 30);
        assertEquals(30, speakerState(device).getInt("volume"));

        // One tap on the mode button switches to random play, shown at once as a toast and later
        // as the speaker's mode.
        music.findViewById(R.id.iv_type).performClick();
        assertEquals("随机播放", ShadowToast.getTextOfLatestToast());
        music.findViewById(R.id.iv_next).performClick();
        // The track names are checked with waits because they change only after the command's
        // round trip.
        waitUntil("next track", () -> "平凡之路".equals(text(music, R.id.tv_music_name)));
        music.findViewById(R.id.iv_pre).performClick();
        waitUntil("previous track", () -> "后来".equals(text(music, R.id.tv_music_name)));
        // The playing speaker pauses on the first tap; the favourite, sent after it, marks its arrival
        music.findViewById(R.id.iv_play_pause).performClick();
        music.findViewById(R.id.tv_favorite).performClick();
        waitUntil("favourite", () -> speakerState(device).getJSONArray("favourites").length() == 1);
        JSONObject state = speakerState(device);
        assertEquals("music://3", state.getJSONArray("favourites").getString(0));
        assertEquals("random", state.getString("mode"));
        assertEquals("pause", state.getString("status"));
        // The second play/pause button resumes the speaker that the first tap paused.
        music.findViewById(R.id.iv_play_pause2).performClick();
        waitUntil("resumed", () -> "play".equals(speakerState(device).getString("status")));

        // This button hides the expanded panel that the shrink layout opened earlier.
        music.findViewById(R.id.iv_shrink).performClick();
        assertEquals(View.GONE, music.findViewById(R.id.layout_expand).getVisibility());
    }
}
