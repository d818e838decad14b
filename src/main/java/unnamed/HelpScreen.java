/*
 * Reads two UTF strings from the /help.bin resource in order and shows one of them in the host's
 * dialog box. The primary flag passed to the constructor picks which one: the first string if
 * true, the second if false. All the work happens in the constructor, and closed starts out false.
 */
package unnamed;

import java.io.DataInputStream;

public final class HelpScreen {
  GameCanvas owner;
  public boolean closed;
  private String firstText;
  private String secondText;

  boolean primary;

  short[][] primaryLayout = new short[][] {
   new short[] { (short) 1, (short) 6, (short) 19, (short) 2 },
   new short[] { (short) 1, (short) 7, (short) 32, (short) 2 },
   new short[] { (short) 0, (short) 14, (short) 141, (short) 193 }, 
   new short[] { (short) 0, (short) 15, (short) 154, (short) 193 } };

  short[][] secondaryLayout = new short[][] {
  new short[] { (short) 1, (short) 6, (short) 19, (short) 2 }, 
  new short[] { (short) 1, (short) 7, (short) 32, (short) 2 }, 
  new short[] { (short) 0, (short) 14, (short) 141, (short) 193 }, 
  new short[] { (short) 0, (short) 15, (short) 154, (short) 193 } };

    public HelpScreen(
        GameCanvas host,boolean primary)
    {
        this.owner = host;
        this.primary = primary;
        closed = false;

        try
        {
            // readUTF is called twice in file order, so the first string always goes to firstText.
            // Any exception is swallowed, which leaves each string not yet read as null.
            DataInputStream input = new DataInputStream(getClass().getResourceAsStream("/help.bin"));
            firstText = input.readUTF();
            secondText = input.readUTF();

            input.close();
        }catch (Exception e) { }


        // Both texts use the same dialog origin (10, 25) and the same 160x160 box.
        if (primary)
            host.dialog.show(firstText, 10, 25, 160, 160, GameUtil.textColor, 6);
        else
            host.dialog.show(secondText, 10, 25, 160, 160, GameUtil.textColor, 6);
    }
}
