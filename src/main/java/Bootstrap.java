/*
 * Stores the screen and two blank-labelled soft-key commands in shared state and sends their
 * events to a level selector; the constructor only flags a pending platform check.
 */
import javax.microedition.lcdui.Command;

public final class Bootstrap {
    public Bootstrap() {
        GlobalState.platformCheckPending = true;
    }

    public static final void attach(BaseScreen screen) {
        GlobalState.screen = screen;
        GlobalState.leftCommand = new Command(" ", Command.SCREEN, 1);
        GlobalState.rightCommand = new Command(" ", Command.BACK, 1);
        screen.addCommand(GlobalState.leftCommand);
        screen.addCommand(GlobalState.rightCommand);
        screen.setCommandListener(new LevelSelector());
    }
}
