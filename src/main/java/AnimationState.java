import javax.microedition.lcdui.*;

public class AnimationState extends Canvas {
  static AnimationState instance;
  static byte screen, mode, levelId, levelParam;
  static int timer, stepCount, subState, offset, frame, frameCounter, animTick, blinkCounter;
  static boolean soundOn, resumed;
  static Font font = Font.getDefaultFont();
  static byte[] played = new byte[2];
  byte[] achievements = new byte[15];
  static void setScreen(byte s) {}
  static void start(byte s) {}
  static void playCue(byte s) {}
  void unlock(int i) {}
  protected void paint(Graphics g) {}
}
