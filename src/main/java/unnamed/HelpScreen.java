package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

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
        GameCanvas host,boolean isheping)
    {
        this.owner = host;
        primary = isheping;
        closed = false;

        try
        {
            // Both strings come from one resource, read in order; if it is missing or short, the
            // exception is swallowed and the unread strings stay null.
            InputStream iStream = getClass().getResourceAsStream("/help.bin");
            DataInputStream input = new DataInputStream(iStream);
            firstText = input.readUTF();
            secondText = input.readUTF();

            input.close();
        }catch (Exception e) { }


        // The flag passed in picks which of the two texts the dialog shows.
        if (isheping)
            ((GameApp) host).dialog.show(firstText, 10, 25, 160, 160, GameUtil.textColor, 6);
        else
            ((GameApp) host).dialog.show(secondText, 10, 25, 160, 160, GameUtil.textColor, 6);
    }
}
