import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.microemu.MIDletBridge;

/**
 * Test harness: starts the program in MicroEmulator's headless host in this JVM (with the memory card in a folder
 * of target/), then runs a test's steps inside the MIDlet's own class loader, where they see the program's classes
 * and statics as the running program does. Steps are public static Runnable classes.
 */
abstract class InPhone
{
    static File home;
    static File card;
    static ClassLoader midlet;
    static Object program;

    /** A fresh phone: an empty memory card c/ under target/. */
    static File newCard() throws IOException
    {
        home = new File("target/phone/" + System.nanoTime()).getAbsoluteFile();
        card = new File(home, ".microemulator/filesystem/c");
        card.mkdirs();
        System.setProperty("user.home", home.getPath());
        return card;
    }

    /** Starts the MIDlet as the README's start does, headless (once a JVM: tests of one class share the phone). */
    static void start(String midletClass) throws Exception
    {
        start(midletClass, new String[0]);
    }

    /** The same with MicroEmulator options, e.g. the resizable device at another screen size. */
    static void start(String midletClass, String[] options) throws Exception
    {
        if (midlet != null)
        {
            return;
        }
        if (card == null)
        {
            newCard();
        }
        String[] args = new String[options.length + 3];
        args[0] = "--impl";
        args[1] = "org.microemu.cldc.file.FileSystem";
        System.arraycopy(options, 0, args, 2, options.length);
        args[args.length - 1] = midletClass;
        org.microemu.app.Headless.main(args);
        for (int i = 0; i < 400 && MIDletBridge.getCurrentMIDlet() == null; i++)
        {
            Thread.sleep(25);
        }
        program = MIDletBridge.getCurrentMIDlet();
        midlet = program.getClass().getClassLoader();
        ((org.microemu.app.classloader.MIDletClassLoader) midlet).disableClassPreporcessing(Keypad.class);
    }

    /** Waits for the host to end the MIDlet this phone started (it goes back to its launcher). */
    static boolean ended() throws InterruptedException
    {
        for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == program; i++)
        {
            Thread.sleep(50);
        }
        return MIDletBridge.getCurrentMIDlet() != program;
    }

    /** Runs the steps inside the phone. */
    static void run(Class steps) throws Exception
    {
        ((Runnable) midlet.loadClass(steps.getName()).newInstance()).run();
    }

    /** A silent WAV file (8 kHz, 8 bit, mono) of the given length. */
    static File wav(String path, int millis) throws IOException
    {
        File f = new File(card, path);
        f.getParentFile().mkdirs();
        int n = millis * 8;
        byte[] b = new byte[44 + n];
        System.arraycopy("RIFF".getBytes(), 0, b, 0, 4);
        le(b, 4, 36 + n);
        System.arraycopy("WAVEfmt ".getBytes(), 0, b, 8, 8);
        le(b, 16, 16);
        b[20] = 1;
        b[22] = 1;
        le(b, 24, 8000);
        le(b, 28, 8000);
        b[32] = 1;
        b[34] = 8;
        System.arraycopy("data".getBytes(), 0, b, 36, 4);
        le(b, 40, n);
        for (int i = 44; i < b.length; i++)
        {
            b[i] = (byte) 128;
        }
        FileOutputStream out = new FileOutputStream(f);
        out.write(b);
        out.close();
        return f;
    }

    private static void le(byte[] b, int at, int v)
    {
        for (int i = 0; i < 4; i++)
        {
            b[at + i] = (byte) (v >> (8 * i));
        }
    }
}
