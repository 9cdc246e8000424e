/*
 * Shows an AnimationState canvas as soon as the MIDlet is built and drives it from a background
 * thread that repaints it on a fixed delay. destroyApp clears the thread field to end that loop,
 * and exitApp reaches the running MIDlet through the static instance to shut it down.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {
   static short frameDelay = 100; //每帧间隔时间
   
   AnimationState canvas=new AnimationState(); //显示Canvas
   Thread thread;
   static GameMIDlet instance; 
   static int flag;
  
   long lastTime;
   int state ;
    public GameMIDlet() {
      instance = this;
      thread = new Thread(this);
      // 显示Canvas
      Display.getDisplay(this).setCurrent(canvas);
      // 开始动画
     thread.start();



    }

    public void startApp() {}

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {
      // Nulling the field is the stop signal the run loop checks before each frame.
      thread = null;
    }

   public static void exitApp() {
      instance.destroyApp(true);
      instance.notifyDestroyed();
      instance = null;
   }
    /**
     * Repaints every frameDelay milliseconds, about ten frames a second at 100, until destroyApp
     * clears thread; it ignores exceptions.
     */
    public void run() {
      while (thread != null) 
      {
         try {
             Thread.sleep(frameDelay);
             canvas.repaint();

         } catch (Exception localException) {
         }
      }
   }
}
