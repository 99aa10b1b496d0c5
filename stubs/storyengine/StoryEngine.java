package storyengine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native story engine (a renderer, which can't be had here): it renders
 * nothing, but runs a story's timeline and reports what the real engine reports.
 *
 * A story is named by an engine command line ("-root DIR -package NAME ..."). Its segments are
 * the lines of DIR/segments.txt (a story without that file is one unnamed segment); each lasts
 * SEGMENT_FRAMES frames. Playing moves one frame per drawn frame; after the last segment the
 * story stops by itself.
 */
public final class StoryEngine {
    public static final int SEGMENT_FRAMES = 30;

    /** Event codes, as the engine's players report them. */
    public static final int PREPARED = 0, STARTED = 1, ENDED = 2, PAUSED = 3, RESUMED = 4,
            SEGMENT_START = 5, SEGMENT_END = 6;
    /** Play states. */
    public static final int IDLE = 0, READY = 2, PLAYING = 3, HALTED = 4, STOPPED = 5;

    public interface Events {
        void onEvent(int code, String extra);
    }

    private static final Map<Long, Object> handles = new HashMap<>();
    private static long nextHandle = 1;

    private StoryEngine() {
    }

    /** Gives the engine object a handle, never 0. */
    public static synchronized long handle(Object object) {
        handles.put(nextHandle, object);
        return nextHandle++;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T get(long handle) {
        return (T) handles.get(handle);
    }

    public static synchronized void release(long handle) {
        handles.remove(handle);
    }

    /** Calls a method of a Java object as the engine's native code does. */
    static void upcall(Object target, String method, Object... args) {
        for (java.lang.reflect.Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    m.invoke(target, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
    }

    /** Returns the value that follows the option in the command line, or null. */
    public static String option(String cmdLine, String name) {
        String[] args = cmdLine == null ? new String[0] : cmdLine.trim().split("\\s+");
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals(name)) {
                return args[i + 1];
            }
        }
        return null;
    }

    /** One story on one player. */
    public static final class Story {
        public final String packageName;
        final List<String> segments = new ArrayList<>();
        private final Events events;
        private int state = IDLE;
        private int frame;

        public Story(String cmdLine, Events events) {
            this.events = events;
            packageName = option(cmdLine, "-package");
            String root = option(cmdLine, "-root");
            File list = new File(root == null ? "." : root, "segments.txt");
            if (list.isFile()) {
                try (BufferedReader in = new BufferedReader(new FileReader(list))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        if (!line.trim().isEmpty()) {
                            segments.add(line.trim());
                        }
                    }
                } catch (IOException e) {
                    segments.clear();
                }
            }
            if (segments.isEmpty()) {
                segments.add(null);
            }
        }

        public int getState() {
            return state;
        }

        public boolean prepare() {
            if (state != IDLE && state != STOPPED) {
                return false;
            }
            frame = 0;
            state = READY;
            events.onEvent(PREPARED, packageName);
            return true;
        }

        public boolean play() {
            if (state != READY) {
                return false;
            }
            state = PLAYING;
            events.onEvent(STARTED, packageName);
            return true;
        }

        public boolean pause() {
            if (state != PLAYING) {
                return false;
            }
            state = HALTED;
            events.onEvent(PAUSED, packageName);
            return true;
        }

        public boolean resume() {
            if (state != HALTED) {
                return false;
            }
            state = PLAYING;
            events.onEvent(RESUMED, packageName);
            return true;
        }

        public boolean stop() {
            if (state != PLAYING && state != HALTED) {
                return false;
            }
            state = STOPPED;
            events.onEvent(ENDED, packageName);
            return true;
        }

        /** Moves a playing story on by one frame. */
        public void frame() {
            if (state != PLAYING) {
                return;
            }
            String segment = segments.get(frame / SEGMENT_FRAMES);
            if (frame % SEGMENT_FRAMES == 0 && segment != null) {
                events.onEvent(SEGMENT_START, segment);
            }
            frame++;
            if (frame % SEGMENT_FRAMES == 0) {
                if (segment != null) {
                    events.onEvent(SEGMENT_END, segment);
                }
                if (frame == segments.size() * SEGMENT_FRAMES) {
                    stop();
                }
            }
        }
    }

    /** A window the engine draws into: its size, viewport and the touches it was given. */
    public static final class Window {
        public Object surface;
        public final int[] viewport = new int[4];
        private int[] from, to;
        private int step, steps;
        /** The touches received, in order: "down|move|up|cancel id x y". */
        public final List<String> touches = new ArrayList<>();

        public void resize(int x, int y, int w, int h) {
            viewport[0] = x;
            viewport[1] = y;
            viewport[2] = w;
            viewport[3] = h;
            steps = 0;
        }

        /** Moves the viewport from one rectangle to the other over the next frames. */
        public void animate(int[] from, int[] to, int frames) {
            this.from = from;
            this.to = to;
            step = 0;
            steps = frames;
        }

        public void frame() {
            if (step < steps) {
                step++;
                for (int i = 0; i < 4; i++) {
                    viewport[i] = from[i] + (to[i] - from[i]) * step / steps;
                }
            }
        }

        public boolean touch(String phase, int id, float x, float y) {
            touches.add(phase + " " + id + " " + (int) x + " " + (int) y);
            return true;
        }
    }
}
