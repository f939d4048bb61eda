/*
 * Stand-in for the phone's sound device (not part of the game): MicroEmulator's MIDI player gives
 * no controls and this machine has no audio line, so this Manager plays a tune on a Java Sound
 * sequencer that is tied to no synthesizer, and keeps the volume it is given.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;

public final class Manager {

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        try {
            return new MidiPlayer(MidiSystem.getSequence(stream));
        } catch (InvalidMidiDataException e) {
            throw new MediaException(e.getMessage());
        }
    }

    /** A tune on a sequencer, with its own volume control. */
    static final class MidiPlayer implements Player, VolumeControl {
        private final Sequence sequence;
        private Sequencer sequencer;
        private int loopCount = 1;
        private int level = 100;
        private boolean muted;

        MidiPlayer(Sequence sequence) {
            this.sequence = sequence;
        }

        public void realize() throws MediaException {
            if (sequencer != null) {
                return;
            }
            try {
                sequencer = MidiSystem.getSequencer(false);
                sequencer.open();
                sequencer.setSequence(sequence);
            } catch (MidiUnavailableException e) {
                throw new MediaException(e.getMessage());
            } catch (InvalidMidiDataException e) {
                throw new MediaException(e.getMessage());
            }
        }

        public void prefetch() throws MediaException {
            realize();
        }

        public void start() throws MediaException {
            prefetch();
            // MMAPI counts plays (-1 for ever); the sequencer counts repeats after the first.
            sequencer.setLoopCount(loopCount == -1 ? Sequencer.LOOP_CONTINUOUSLY : loopCount - 1);
            sequencer.start();
        }

        public void stop() {
            if (sequencer != null) {
                sequencer.stop();
            }
        }

        public void close() {
            if (sequencer != null) {
                sequencer.close();
            }
        }

        public void setLoopCount(int count) {
            loopCount = count;
        }

        public Control[] getControls() {
            return new Control[] { this };
        }

        public int setLevel(int level) {
            this.level = Math.max(0, Math.min(100, level));
            return this.level;
        }

        public int getLevel() {
            return level;
        }

        public void setMute(boolean mute) {
            muted = mute;
        }

        public boolean isMuted() {
            return muted;
        }

        public void deallocate() { }

        public long setMediaTime(long now) { return 0; }

        public long getMediaTime() { return 0; }

        public int getState() { return 0; }

        public long getDuration() { return sequence.getMicrosecondLength(); }

        public String getContentType() { return "audio/midi"; }

        public void addPlayerListener(PlayerListener listener) { }

        public void removePlayerListener(PlayerListener listener) { }

        public Control getControl(String type) { return null; }
    }
}
