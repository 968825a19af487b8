/*
 * Checks AudioService playback through the PlaybackManager and QueueManager it hands out once
 * bound. Before each test a catalogue of one genre, two books and four audios is saved. Each test
 * drives the player, then waits through Db.await on the queue's current item, on the stored
 * AudioExtraData, or on an EventBus message collected by onEvent. bindService can run again inside
 * a test to rebuild the service on the same database.
 */
package ru.calrerel.audiolitera.audio;

import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

import ru.calrerel.audiolitera.database.Database;
import ru.calrerel.audiolitera.database.DaoFacade;
import ru.calrerel.audiolitera.database.Db;
import ru.calrerel.audiolitera.database.entities.Audio;
import ru.calrerel.audiolitera.database.entities.AudioExtraData;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.database.entities.Genre;
import ru.calrerel.audiolitera.database.entities.Pay;
import ru.calrerel.audiolitera.event.EventMessage;
import ru.calrerel.audiolitera.pay.PayManager;
import ru.calrerel.audiolitera.webcontent.AppPreferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Playback through AudioService as the app binds it, on a book inserted into the catalogue. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    // An audio's book is its id / 10: fragments of one book, and an audio of another book that
    // plays only with access to it.
    private static final long BOOK = 1, FIRST = 11, SECOND = 12, THIRD = 13, OTHER_BOOK = 2, OPEN_WITH_BOOK = 21, OTHER_FRAGMENT = 22;

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Holds every EventMessage posted while this test is registered, in order; the tests read the
     * first one.
     */
    private final List<EventMessage> events = new ArrayList<>();
    private ServiceController<AudioService> controller;
    private AudioService service;
    /**
     * Read from the service after it reports ready. bindService replaces them whenever the service
     * is rebuilt.
     */
    private PlaybackManager player;
    private QueueManager queue;

    @Before
    public void startService() {
        assertTrue(Db.awaitInit());
        DaoFacade.save(Genre.class, new Genre(1L, Genre.TYPE_DEFAULT, "Fiction", null, null, null, false, 1, null, null));
        for (long id : new long[]{BOOK, OTHER_BOOK}) {
            DaoFacade.save(Book.class, new Book(id, 1L, "Book " + id, null, null, null, 1, 1L, 1, null, null, null, false, false, false, null, null));
        }
        // OTHER_FRAGMENT is left out here; only the purchase test adds it.
        DaoFacade.saveAll(Audio.class, Arrays.asList(audio(FIRST, Audio.TYPE_FRAGMENT), audio(SECOND, Audio.TYPE_FRAGMENT),
                audio(THIRD, Audio.TYPE_FRAGMENT), audio(OPEN_WITH_BOOK, Audio.TYPE_FREE)));
        // Every source the player opens is a 60 s medium that prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // Registered before the service is built, so messages posted while it starts are collected
        // too.
        EventBus.getDefault().register(this);
        bindService();
    }

    private void bindService() {
        controller = Robolectric.buildService(AudioService.class).create();
        service = ((AudioService.LocalBinder) controller.get().onBind(new Intent(app, AudioService.class))).getService();
        boolean[] ready = {false};
        // player and queue are read only after this listener fires, which Db.await waits for.
        service.addReadyListener(() -> ready[0] = true);
        Db.await(() -> ready[0]);
        player = service.getPlayer();
        queue = service.getQueueManager();
    }

    @After
    public void stopService() {
        // Unregistered first, so messages posted while the service is destroyed stay out of the
        // list. Db.close then ends the database before the next setup calls Db.awaitInit.
        EventBus.getDefault().unregister(this);
        controller.destroy();
        Db.close();
    }

    @Subscribe
    public void onEvent(EventMessage message) {
        events.add(message);
    }

    private static Audio audio(long id, int type) {
        // The last argument is id / 10, the audio's book: 13 gives book 1 and 21 gives book 2. The
        // title is "Chapter " plus the id.
        return new Audio(id, id, "Chapter " + id, 1, 1000L, 60L, type, (int) id, false, false, id / 10);
    }

    private static Audio load(long id) {
        return DaoFacade.loadById(Audio.class, id);
    }

    private void awaitPlaying(long audioId) {
        // Passes only when the queue's current item is this audio and its state is 403. The player
        // must then report playing.
        Db.await(() -> queue.getCurrentItem().getAudio().getId() == audioId && queue.getCurrentItem().getState() == 403);
        assertTrue(player.isPlaying());
    }

    @Test
    public void playNextPreviousSeekAndSleepTimer() {
        // Before anything is played, the queue already holds FIRST.
        assertEquals(Long.valueOf(FIRST), queue.getCurrentItem().getAudio().getId());

        player.playBook(DaoFacade.loadById(Book.class, BOOK));
        awaitPlaying(FIRST);

        player.skipNext();
        awaitPlaying(SECOND);
        player.skipNext();
        awaitPlaying(THIRD);
        player.skipPrevious();
        awaitPlaying(SECOND);

        // On the 60 s medium, a fast-forward from 0 lands at 30 and a rewind from 30 returns to 0,
        // as the awaits expect.
        player.fastForward();
        Db.await(() -> player.getAudioPosition(load(SECOND)) == 30);
        player.rewind();
        Db.await(() -> player.getAudioPosition(load(SECOND)) == 0);
        player.fastForward();
        Db.await(() -> player.getAudioPosition(load(SECOND)) == 30);

        // The timer's first message, code 27, must come with playback paused and the timer off,
        // while the stored place stays at 30.
        player.startScheduler(1, 100);
        assertTrue(player.isSchedulerActive());
        Db.await(() -> !events.isEmpty());
        assertEquals(27, events.get(0).code);
        assertFalse(player.isPlaying());
        assertFalse(player.isSchedulerActive());
        assertEquals("the pause keeps the place", 30, load(SECOND).getExtendData().getAudioPosition());
    }

    @Test
    public void fragmentsPlayWithoutAccessTheOtherAudiosOnceTheBookIsBought() {
        // OPEN_WITH_BOOK is a free audio of book 2, which has no Pay row yet. A message with code
        // 25 carrying book 2 arrives instead, and nothing plays.
        player.play(load(OPEN_WITH_BOOK));
        Db.await(() -> !events.isEmpty());
        assertEquals(25, events.get(0).code);
        assertEquals(Long.valueOf(OTHER_BOOK), ((Book) events.get(0).data).getId());
        assertFalse(player.isPlaying());

        // A fragment of book 1 plays with no Pay row at all.
        player.play(load(THIRD));
        awaitPlaying(THIRD);

        // A Pay row for book 2 is enough for the same free audio to play.
        Database.save(Pay.class, new Pay(OTHER_BOOK, new Date(), false, false));
        player.play(load(OPEN_WITH_BOOK));
        awaitPlaying(OPEN_WITH_BOOK);
    }

    @Test
    public void aPlaceSavedAtTheEndStartsOverInsteadOfEndingAtOnce() {
        AudioExtraData extra = load(SECOND).getExtendData();
        // 60 equals the medium's whole length, so the saved place sits at the very end. Playback
        // is expected to start at 0 instead.
        extra.setAudioPosition(60);
        Database.save(AudioExtraData.class, extra);

        player.play(load(SECOND));
        awaitPlaying(SECOND);
        assertEquals(0, player.getAudioPosition(load(SECOND)));
    }

    @Test
    public void aSeekWhilePreparingStartsThereAndTellsTheListenersThePlayerIsReady() {
        int[] ready = {0};
        // Counts onPositionChanged calls; the seek made during preparation must cause exactly one.
        player.addListener(new PlaybackManager.PlaybackListener() {
            @Override public void onTrackStarted(QueueItem item) { }
            @Override public void onPositionChanged(QueueItem item) { ready[0]++; }
            @Override public void onTrackError(QueueItem item, String msg, int errorCode) { }
            @Override public void onTrackSelected(QueueItem item) { }
            @Override public void onSchedulerChanged(boolean active) { }
            @Override public void onSpeedChanged(float speed) { }
        });
        player.play(load(SECOND));
        player.seekTo(20); // the player is still preparing
        awaitPlaying(SECOND);
        assertEquals(20, player.getAudioPosition(load(SECOND)));
        assertEquals(1, ready[0]);
    }

    @Test
    public void aBookBoughtWhileItsFragmentPlaysGoesOnWithItsFirstFullAudio() {
        // 22 / 10 is book 2, so this fragment belongs to the book bought below.
        DaoFacade.save(Audio.class, audio(OTHER_FRAGMENT, Audio.TYPE_FRAGMENT));
        player.play(load(OTHER_FRAGMENT));
        awaitPlaying(OTHER_FRAGMENT);

        Database.save(Pay.class, new Pay(OTHER_BOOK, new Date(), false, false));
        // Once the purchase is announced, playback stops and the queue moves to 21, the only
        // non-fragment audio of book 2.
        PayManager.getInstance().notifyBookChanged(DaoFacade.loadById(Book.class, OTHER_BOOK));
        assertFalse(player.isPlaying());
        assertEquals(Long.valueOf(OPEN_WITH_BOOK), queue.getCurrentItem().getAudio().getId());
    }

    @Test
    public void aRememberedAudioOfAWithdrawnBookStartsWithTheFirstBook() {
        Audio withdrawn = load(OPEN_WITH_BOOK);
        // The remembered audio is marked deleted, then the service is rebuilt so it reads the
        // remembered audio again. It must fall back to FIRST.
        withdrawn.setIsDeleted(true);
        DaoFacade.save(Audio.class, withdrawn);
        AppPreferences.setLastPlayingAudio(withdrawn);

        controller.destroy();
        bindService();
        assertEquals(Long.valueOf(FIRST), queue.getCurrentItem().getAudio().getId());
    }

    @Test
    public void downloadedAudioIsDecryptedForThePlayerAndAMissingFileFallsBackToStreaming() throws Exception {
        // The Random is seeded, so every run writes the same 200,000 bytes.
        byte[] original = new byte[200_000];
        new Random(7).nextBytes(original);
        Audio audio = load(SECOND);
        File stored = new File(AudioFileManager.getAudioFilePath(app, audio, 1));
        stored.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(stored)) {
            // As the download stores it: in chunks, each transformed at its place in the file.
            for (int at = 0; at < original.length; at += 4096) {
                // 48 full chunks of 4096 cover 196,608 bytes, and the last chunk holds the
                // remaining 3,392.
                int length = Math.min(4096, original.length - at);
                out.write(service.getDownloadManager().transform(Arrays.copyOfRange(original, at, at + length), length, at), 0, length);
            }
        }
        // The stored file must differ from the plain bytes, which shows that transform changed
        // them.
        assertFalse(Arrays.equals(original, Files.readAllBytes(stored.toPath())));
        markDownloaded(SECOND);

        player.play(load(SECOND));
        awaitPlaying(SECOND);
        // Playing the downloaded audio leaves a plain copy at getPlainFile's path that must equal
        // the original byte for byte.
        assertArrayEquals(original, Files.readAllBytes(AudioDecryptThread.getPlainFile(app, stored.getPath()).toPath()));

        markDownloaded(THIRD); // no file was ever stored
        player.play(load(THIRD));
        // With no stored file, the downloaded flag is cleared and the local version becomes -1.
        Db.await(() -> !Boolean.TRUE.equals(load(THIRD).getExtendData().getIsDownloaded()));
        assertEquals(Integer.valueOf(-1), load(THIRD).getExtendData().getLocalAudioVersion());
    }

    private static void markDownloaded(long id) {
        AudioExtraData extra = load(id).getExtendData();
        extra.setIsDownloaded(true);
        // Version 1 matches the version passed to getAudioFilePath above, so the player looks for
        // that same file.
        extra.setStorageType(1);
        extra.setLocalAudioVersion(1);
        Database.save(AudioExtraData.class, extra);
    }
}
