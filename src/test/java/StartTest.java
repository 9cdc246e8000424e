import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
  /** The title view: world -1 on map 0 with the hero on it, painted frame after frame. */
  @Test
  public void startsOnTheTitleView() throws Exception {
    Emulator.startToTitle();
    Object hero = Emulator.hero();
    assertNotNull(hero);
    assertEquals(-1, Emulator.num("MapRenderer", "currentMapId"));
    int[] size = (int[]) Emulator.get("MapRenderer", "mapSize");
    assertEquals(82, size[0]);
    int before = Emulator.num("AnimationState", "frame");
    Emulator.frames(20);
    assertEquals(16, Emulator.screen());
    assertEquals(0, Emulator.num(hero, "state"));
    // Standing on map 0's floor, whose top is y 304.
    assertEquals(303, Emulator.num(hero, "posY"));
    assertTrue(Emulator.num("AnimationState", "frame") >= before + 20);
    // Every paint ends with the flush, which empties the queue.
    assertEquals(0, Emulator.queued());
  }

  /** An item anchored at its bottom-right corner is queued while any part of it is on the screen. */
  @Test
  public void bottomRightAnchoredItemsNearTheRightEdgeAreInView() throws Exception {
    Emulator.startToTitle();
    Emulator.run(() -> {
      int x = Emulator.num("MapRenderer", "cameraX") + 240, y = Emulator.num("MapRenderer", "cameraY") + 100;
      assertEquals(true, Emulator.call("SpriteRenderer", "isInView", x - 10, y, 32, 16, 40));
      assertEquals(false, Emulator.call("SpriteRenderer", "isInView", x + 32, y, 32, 16, 40));
      return null;
    });
  }
}
