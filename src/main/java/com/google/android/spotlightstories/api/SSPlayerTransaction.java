/*
 * Packs player commands into a flat int queue where each entry is an opcode followed by a fixed
 * number of operands, while Surface and String arguments go to side lists and the queue holds only
 * their list indices. Builder methods append to the queue and bump the command count; apply
 * rewinds the queue and decodes it opcode by opcode, so for each opcode the encoder and decoder
 * must agree on how many operands there are and in what order. writeToParcel and readFromParcel
 * move header fields, the queue and both side lists in a single fixed order. recycle resets the
 * parceled state to the values a new instance starts with.
 */
package com.google.android.spotlightstories.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * SSPlayerTransaction records a sequence of player commands (surface changes, play, pause,
 * resume, stop, trailer end, show start) that can be sent across a parcel and replayed
 * in order on a {@link Handler} through {@link #apply}.
 */
public class SSPlayerTransaction implements Parcelable {
    static private final String TAG = "SSPlayerTransaction";

    public static final String OBJ_TRANSACTION = "OBJ_TRANSACTION";

    /**
     * Opcode values; the ones this class writes into the command queue are MSG_SP_PLAY through
     * MSG_SP_STARTSHOW, and apply decodes just those seven.
     */
    static public final int MSG_SP_TRANSACTION = 100;
    static public final int MSG_SP_REGISTER = 101;
    static public final int MSG_SP_UNREGISTER = 102;
    static public final int MSG_SP_TOUCHEVENT = 103;
    static public final int MSG_SP_PLAY = 104;
    static public final int MSG_SP_PAUSE = 105;
    static public final int MSG_SP_RESUME = 106;
    static public final int MSG_SP_STOP = 107;
    static public final int MSG_SP_SETSURFACE = 108;
    static public final int MSG_SP_ENDTRAILER = 109;
    static public final int MSG_SP_STARTSHOW = 110;

    static public final int MSG_SP_LOST_SESSION_CONTROL = 201;
    static public final int MSG_SP_GAIN_SESSION_CONTROL = 202;
    static public final int MSG_SP_STORY_STATE = 203;

    /**
     * Opcodes and their operands in call order; the operands of SETSURFACE and PLAY are indices
     * into mSurfaces and mStrings, not the objects themselves.
     */
    private IntArray mCmdQueue = new IntArray();
    static final private int POOL_LIMIT = 5;

    /**
     * Bit in mFlags; set at construction and by recycle, cleared by takeSessionControl.
     */
    public static final int CLEAR_SESSION = 1;

    private ArrayList<Surface> mSurfaces = new ArrayList<Surface>();
    private ArrayList<String> mStrings = new ArrayList<String>();
    /**
     * Counts commands, not ints: startShow writes nine ints but adds one here.
     */
    private int mCmdCount = 0;
    /**
     * Set to true by play and by takeSessionControl, reset only by recycle.
     */
    private boolean mSessionRequired = false;
    /**
     * Stored and parceled but not interpreted by this class.
     */
    private int mDelayFrames = 0;
    private int mFlags = CLEAR_SESSION;

    private Object mUserData;

    private SSPlayerTransaction() {
    }

    /**
     * Growable int buffer with a read cursor kept apart from its size, so contents written once
     * can be read back several times after rewind.
     */
    private static class IntArray {

        int[] mArray;
        int mSize;
        int mReadPos = 0;

        public IntArray(int capacity) {
            mArray = new int[capacity];
            mSize = 0;
        }

        public IntArray() {
            this(0);
        }

        private static final int MIN_CAPACITY_INCREMENT = 12;

        /**
         * When full, grows by 12 slots while the size is below 6, otherwise by half the size:
         * capacity 0 becomes 12, 12 becomes 18, 18 becomes 27. Returns the index just written.
         */
        public int writeInt(int val) {
            if (mSize == mArray.length) {
                int[] newArray = new int[mSize +
                        (mSize < (MIN_CAPACITY_INCREMENT / 2) ?
                                MIN_CAPACITY_INCREMENT : mSize >> 1)];
                System.arraycopy(mArray, 0, newArray, 0, mSize);
                mArray = newArray;
            }
            mArray[mSize] = val;
            mSize++;

            return mSize-1;
        }

        /**
         * Checks the index against mSize rather than the array length, so spare capacity past
         * mSize cannot be read.
         */
        public int get(int index) {
            if (index >= mSize)
                throw new IndexOutOfBoundsException();
            return mArray[index];
        }

        /**
         * The cursor is post-incremented before get checks it, so a read past the end still
         * advances mReadPos before the exception is thrown.
         */
        public int readInt() {
            return get(mReadPos++);
        }

        /**
         * Overwrites the used slots with -1 and keeps the array's capacity for reuse; an already
         * empty buffer is left as is.
         */
        public void clear() {
            if (mSize != 0) {
                Arrays.fill(mArray, 0, mSize, -1);
                mSize = 0;
                mReadPos = 0;
            }
        }

        public int size() {
            return mSize;
        }

        public boolean isEmpty() {
            return mSize == 0;
        }

        public void rewind() {
            mReadPos = 0;
        }

        /**
         * Ints not yet read; apply keeps decoding until this reaches zero.
         */
        public int dataAvail() {
            return mSize - mReadPos;
        }

        /**
         * Replaces the array with one sized exactly to the count read, so the next writeInt has to
         * grow it; mReadPos is left alone, and apply rewinds before reading.
         */
        public void readFromParcel(Parcel parcel) {
            mSize = parcel.readInt();
            mArray = new int[mSize];
            for (int i=0; i < mSize; ++i) {
                mArray[i] = parcel.readInt();
            }
        }

        /**
         * Length prefix followed by the values, the layout readFromParcel expects.
         */
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(mSize);
            for (int i=0; i < mSize; ++i) {
                parcel.writeInt(mArray[i]);
            }
        }
    }

    public int getCmdCount() {
        return mCmdCount;
    }

    public boolean isSessionRequired() {
        return mSessionRequired;
    }

    public void setDelayFrames(int df) {
        mDelayFrames = df;
    }

    public int getDelayFrames() {
        return mDelayFrames;
    }

    /**
     * UserData is attached to the transaction locally; it is not written to the parcel.
     */
    public void setUserData(Object data) {
        mUserData = data;
    }

    public Object getUserData() {
        return mUserData;
    }

    /**
     * Tells whether this transaction is allowed to clear the session.
     */
    public boolean canClearSession() {
        return (mFlags & CLEAR_SESSION) == CLEAR_SESSION;
    }

    /**
     * Clears the CLEAR_SESSION bit so canClearSession returns false, and marks the transaction as
     * needing a session.
     */
    public void takeSessionControl() {
        mFlags &= ~CLEAR_SESSION;
        mSessionRequired = true;
    }

    /**
     * Setters append commands to the transaction; they are executed later by {@link #apply}.
     */
    void setSurface(Surface surface, int width_px, int height_px) {
        // The surface's position in mSurfaces becomes the queued operand; each call adds a new
        // list entry, even for a surface already present.
        int sIndex = mSurfaces.size();
        mSurfaces.add(surface);
        mCmdQueue.writeInt(MSG_SP_SETSURFACE);
        mCmdQueue.writeInt(sIndex);
        mCmdQueue.writeInt(width_px);
        mCmdQueue.writeInt(height_px);
        mCmdCount++;
    }

    public void play(String cmdline, String nativeLibPath) {
        mCmdQueue.writeInt(MSG_SP_PLAY);
        // The command line is queued first and the native library path second, the order apply
        // reads them back in.
        int siCmd = mStrings.size();
        mStrings.add(cmdline);
        mCmdQueue.writeInt(siCmd);
        siCmd = mStrings.size();
        mStrings.add(nativeLibPath);
        mCmdQueue.writeInt(siCmd);
        mCmdCount++;
        // A play command by itself makes the transaction require a session.
        mSessionRequired = true;
    }

    public void pause() {
        mCmdQueue.writeInt(MSG_SP_PAUSE);
        mCmdCount++;
    }

    public void resume() {
        mCmdQueue.writeInt(MSG_SP_RESUME);
        mCmdCount++;
    }

    public void stop() {
        mCmdQueue.writeInt(MSG_SP_STOP);
        mCmdCount++;
    }

    public void endTrailer() {
        mCmdQueue.writeInt(MSG_SP_ENDTRAILER);
        mCmdCount++;
    }

    public void startShow(int fromX, int fromY, int fromWidth, int fromHeight,
            int toX, int toY, int toWidth, int toHeight) {
        // Nine ints: the opcode, then the source rectangle and the target rectangle, each as x, y,
        // width, height.
        mCmdQueue.writeInt(MSG_SP_STARTSHOW);
        mCmdQueue.writeInt(fromX);
        mCmdQueue.writeInt(fromY);
        mCmdQueue.writeInt(fromWidth);
        mCmdQueue.writeInt(fromHeight);
        mCmdQueue.writeInt(toX);
        mCmdQueue.writeInt(toY);
        mCmdQueue.writeInt(toWidth);
        mCmdQueue.writeInt(toHeight);
        mCmdCount++;
    }
    /**
     * Receives the commands of a transaction, in order, when it is applied.
     */
    public interface Handler {

        public void setSurface(Object playerHandle,
                Surface surface, int width_px, int height_px);

        public void play(Object playerHandle, String cmdline, String nativeLibPath);

        public void pause(Object playerHandle);

        public void resume(Object playerHandle);

        public void stop(Object playerHandle);

        public void endTrailer(Object playerHandle);

        public void startShow(Object playerHandle,
                int fromX, int fromY, int fromWidth, int fromHeight,
                int toX, int toY, int toWidth, int toHeight);
    }

    /**
     * Rewinds first, so a transaction can be replayed more than once, for example by print and
     * then by the real handler. Each handler call receives the userData argument as playerHandle,
     * not the stored mUserData.
     */
    public void apply(Handler handler, Object userData) {

        mCmdQueue.rewind();
        int what = 0;

        // Each case must read exactly as many operands as its builder wrote; otherwise the cursor
        // shifts and an operand is read as the next opcode.
        while (mCmdQueue.dataAvail() > 0) {
            what = mCmdQueue.readInt();
            switch (what) {
                case MSG_SP_SETSURFACE: {
                    int si = mCmdQueue.readInt();
                    int width_px = mCmdQueue.readInt();
                    int height_px = mCmdQueue.readInt();
                    // si indexes mSurfaces as recorded by setSurface; a parcel round trip restores
                    // the surfaces in the same order, so the indices still match.
                    handler.setSurface(userData, mSurfaces.get(si), width_px, height_px);
                    break;
                }

                case MSG_SP_PLAY: {
                    int siCmd = mCmdQueue.readInt();
                    int siExtra = mCmdQueue.readInt();
                    handler.play(userData, mStrings.get(siCmd),
                            mStrings.get(siExtra));
                    break;
                }

                case MSG_SP_PAUSE: {
                    handler.pause(userData);
                    break;
                }

                case MSG_SP_RESUME: {
                    handler.resume(userData);
                    break;
                }

                case MSG_SP_STOP: {
                    handler.stop(userData);
                    break;
                }
                case MSG_SP_ENDTRAILER: {
                    handler.endTrailer(userData);
                    break;
                }

                case MSG_SP_STARTSHOW: {
                    int fromX = mCmdQueue.readInt();
                    int fromY = mCmdQueue.readInt();
                    int fromW = mCmdQueue.readInt();
                    int fromH = mCmdQueue.readInt();
                    int toX = mCmdQueue.readInt();
                    int toY = mCmdQueue.readInt();
                    int toW = mCmdQueue.readInt();
                    int toH = mCmdQueue.readInt();
                    handler.startShow(userData, fromX, fromY, fromW, fromH, toX, toY, toW, toH);
                    break;
                }
                default:
                    // An unknown opcode ends replay with an exception, after the handler has
                    // already run every earlier command.
                    throw new UnsupportedOperationException();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the header fields, the command queue, then the surfaces and strings
     * referenced by index from the queue.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // readFromParcel must read these in the same order: flags, command count, session flag as
        // 0 or 1, delay frames, queue, surfaces, strings.
        parcel.writeInt(mFlags);
        parcel.writeInt(mCmdCount);
        parcel.writeInt(mSessionRequired ? 1 : 0);
        parcel.writeInt(mDelayFrames);
        mCmdQueue.writeToParcel(parcel, flags);
        int nsurfs = mSurfaces.size();
        parcel.writeInt(nsurfs);
        for (int i=0; i < nsurfs; ++i) {
            parcel.writeParcelable(mSurfaces.get(i), flags);
        }
        int nstrs = mStrings.size();
        parcel.writeInt(nstrs);
        for (int i=0; i < nstrs; ++i) {
            parcel.writeString(mStrings.get(i));
        }
    }

    /**
     * Appends surfaces and strings to the existing lists instead of replacing them, so it expects
     * an empty instance such as one from obtain or recycle; mUserData is not touched.
     */
    public void readFromParcel(Parcel parcel) {
        mFlags = parcel.readInt();
        mCmdCount = parcel.readInt();
        mSessionRequired = parcel.readInt() != 0;
        mDelayFrames = parcel.readInt();
        mCmdQueue.readFromParcel(parcel);
        int nsurfs = parcel.readInt();
        for (int i=0; i < nsurfs; ++i) {
            // A null class loader makes readParcelable use the default loader to rebuild each
            // Surface.
            mSurfaces.add((Surface)parcel.readParcelable(null));
        }
        int nstrs = parcel.readInt();
        for (int i=0; i < nstrs; ++i) {
            mStrings.add(parcel.readString());
        }
    }

    public static final Parcelable.Creator<SSPlayerTransaction> CREATOR =
        new Parcelable.Creator<SSPlayerTransaction>() {

        public SSPlayerTransaction createFromParcel(Parcel in) {
            // obtain returns a new instance, so the lists are empty when readFromParcel appends to
            // them.
            SSPlayerTransaction txn = SSPlayerTransaction.obtain();
            txn.readFromParcel(in);
            return txn;
        }

        public SSPlayerTransaction[] newArray(int size) {
            return new SSPlayerTransaction[size];
        }
    };

    /**
     * Resets every parceled field to its construction default; mUserData is not reset.
     */
    public void recycle() {
        mCmdQueue.clear();
        mSurfaces.clear();
        mStrings.clear();
        mCmdCount = 0;
        mSessionRequired = false;
        mDelayFrames = 0;
        mFlags = CLEAR_SESSION;
    }

    public static SSPlayerTransaction obtain() {
        return new SSPlayerTransaction();
    }

    /**
     * Logs each command at verbose level by replaying through mPrintHandler with a null
     * playerHandle.
     */
    public void print() {
        apply(mPrintHandler, null);
    }

    /**
     * Only logs each call's arguments; playerHandle is ignored.
     */
    private Handler mPrintHandler = new Handler() {

        @Override
        public void setSurface(Object playerHandle,
                Surface surface, int width_px, int height_px) {
            Log.v(TAG, "  MSG_SP_SETSURFACE: surface = " + surface +
                ", w = " + width_px + ", h = " + height_px);
        }

        @Override
        public void play(Object playerHandle, String cmdline, String nativeLibPath) {
            Log.v(TAG, "  MSG_SP_PLAY: cmdLine = " + cmdline +
                    ", nativeLibPath = " + nativeLibPath);
        }

        @Override
        public void pause(Object playerHandle) {
            Log.v(TAG, "  MSG_SP_PAUSE:");
        }

        @Override
        public void resume(Object playerHandle) {
            Log.v(TAG, "  MSG_SP_RESUME:");
        }

        @Override
        public void stop(Object playerHandle) {
            Log.v(TAG, "  MSG_SP_STOP:");
        }

        @Override
        public void endTrailer(Object playerHandle) {
            Log.v(TAG, "  MSG_SP_ENDTRAILER:");
        }

        @Override
        public void startShow(Object playerHandle,
                int fromX, int fromY, int fromWidth, int fromHeight,
                int toX, int toY, int toWidth, int toHeight) {
            Log.v(TAG, "  MSG_SP_STARTSHOW: fromX = " + fromX +
                    ", fromY = " + fromY + ", fromW = " + fromWidth + ", fromH = " + fromHeight +
                    ", toX = " + toX + ", toY = " + toY + ", toW = " + toWidth + ", toH = " + toHeight);
        }
    };
}
