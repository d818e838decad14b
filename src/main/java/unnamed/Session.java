package unnamed;

import Engine.Midlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import sms.SmsBilling;

/**
 * The command runner: reads the commands the screens send, switches pages, and saves and loads
 * the player's data.
 */
public final class Session {
    private final GameCanvas canvas;
    private final ScreenTransition transition;
    /** The SMS-Intro entry chosen in the SMS shop. */
    public int selectedIndex;
    /** Above 0 while a transition runs; the SMS shop takes no input then. */
    public int busyCount;
    public int transitionCount;

    public Session(GameCanvas canvas) {
        this.canvas = canvas;
        transition = new ScreenTransition(canvas);
    }

    /**
     * stage P E: go to page P (entry E) after a transition; trigger N: event N; load S: load save
     * slot S; scene M map x y d: move the map; recover: blood and qi to their maximum.
     */
    public final void run(String[] command, boolean fromTitle) {
        // Each command must carry all its arguments as numbers; a missing one or a non-number
        // throws.
        if (command[0].equals("stage")) {
            // Kind 0 is the page switch, and command[1] is the page that update goes to when the
            // delay ends.
            transition.start(0, Integer.parseInt(command[1]), Integer.parseInt(command[2]));
        } else if (command[0].equals("trigger")) {
            trigger(Integer.parseInt(command[1]));
        } else if (command[0].equals("load")) {
            load(Integer.parseInt(command[1]));
        } else if (command[0].equals("scene")) {
            // The map argument, command[1], is not read. Tiles become pixels: tile (10, 12) is
            // (160, 192).
            canvas.playerData.posX = Integer.parseInt(command[3]);
            canvas.playerData.posY = Integer.parseInt(command[4]);
            canvas.map.moveTo(canvas.playerData.posX * GameUtil.tileSize, canvas.playerData.posY * GameUtil.tileSize,
                Integer.parseInt(command[5]));
        } else if (command[0].equals("recover")) {
            for (int stat = 6; stat <= 7; stat++) {
                // Current is set to base plus gear, for example 120 + 20 = 140 blood.
                canvas.playerData.setStat(stat, 2, canvas.playerData.getStat(stat, 0) + canvas.playerData.getStat(stat, 1), true);
            }
        }
    }

    /** Event 0 starts a new game, 100 buys SMS-Intro entry selectedIndex; the others belong to the world. */
    private void trigger(int event) {
        if (event == 0) {
            // A new GameData resets gold, the bags and the stats; the task is written anew below.
            canvas.playerData = new GameData();
            GameScreen.taskTitle = "初入江湖";
            GameScreen.taskText = "你初到城中，身无长物。先去商店置办一身行头，再到铁匠铺锻造兵器、镶嵌印记。"
                + "若觉得眼下的职业不合心意，可去转职。准备妥当后，记得在菜单中保存进度。";
            run(new String[]{"stage", "3", "0"}, false);
        } else if (event == 100 && !SmsBilling.pay(Midlet.midlet.getAppProperty("SMS-Intro" + selectedIndex))) {
            canvas.map.notice = "购买未成功";
        }
    }

    /** The frame step: a running transition counts its frames, then switches the page. */
    final void update() {
        // Frames count only while the canvas is not busy, so a slow page load does not use up the
        // delay. With delays[kind] at 10, the switch comes on the tenth counted frame.
        if (transition.busy && !GameCanvas.isBusy(canvas) && ++transition.timer >= transition.delays[transition.kind]) {
            transition.busy = false;
            if (transition.kind == 0) {
                goTo(transition.targetX);
            }
            // Each finished transition takes one off both counters.
            busyCount--;
            transitionCount--;
        }
    }

    public final void goTo(int page) {
        GameCanvas.requestPage(canvas, (byte) page);
    }

    /** Writes the player's data and the task to save slot 1..3 and stamps the slot's date. */
    public final boolean save(int slot) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Data first, then the task, in the order load reads them.
            canvas.playerData.save(out);
            // Then the task: for each text, whether it is set, then the text.
            String[] task = {GameScreen.taskTitle, GameScreen.taskText};
            for (int i = 0; i < task.length; i++) {
                // A flag goes first, because writeUTF cannot take null and a null text must come
                // back as null.
                out.writeBoolean(task[i] != null);
                if (task[i] != null) {
                    out.writeUTF(task[i]);
                }
            }
            byte[] record = bytes.toByteArray();
            // One store per slot, save1 to save3, each holding the single record 1.
            RecordStore store = RecordStore.openRecordStore("save" + slot, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(1, record, 0, record.length);
            }
            store.closeRecordStore();
            // The date is stamped only after the record is written; a failed write leaves the old
            // date.
            canvas.gameScreen.saveDateRecord(slot);
            return true;
        } catch (Exception e) {
            GameUtil.logError("save:" + e);
            return false;
        }
    }

    /** Reads save slot 1..3 back and goes to the world; an empty slot loads nothing. */
    public final boolean load(int slot) {
        try {
            // With create true, an unused slot makes an empty store and reads as empty.
            RecordStore store = RecordStore.openRecordStore("save" + slot, true);
            byte[] record = store.getNumRecords() == 0 ? null : store.getRecord(1);
            store.closeRecordStore();
            if (record == null) {
                return false;
            }
            // The save is read into a fresh object and swapped in only after every read succeeds,
            // so a damaged record leaves the current game untouched.
            GameData data = new GameData();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
            data.load(in);
            String[] task = new String[2];
            for (int i = 0; i < task.length; i++) {
                task[i] = in.readBoolean() ? in.readUTF() : null;
            }
            canvas.playerData = data;
            GameScreen.taskTitle = task[0];
            GameScreen.taskText = task[1];
            // Page 3 is the world.
            run(new String[]{"stage", "3", "0"}, false);
            return true;
        } catch (Exception e) {
            GameUtil.logError("load:" + e);
            return false;
        }
    }
}
