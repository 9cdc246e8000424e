import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Holds the loaded tile map and camera as static state shared by all instances, queues background
 * and tile drawing through SpriteRenderer, and answers tile and sprite hit queries.
 */
public final class MapRenderer 
{
  	/*-----------------------------------------------------------------------*/
  	/* Common attributes */
  	/*-----------------------------------------------------------------------*/
	
	/** высота и ширина экрана */
	static int viewportWidth, viewportHeight;
	
	/** размеры клеток поля по x и y */
    static byte tileWidth = 16, tileHeight = 16;
    
    /** позиция камеры */
    static int cameraX;
    static int cameraY;
    
    /** координаты точки касания */
    static short touchY;
    static short touchX;
    
    /** размеры уровня */
    static int[] mapSize = new int[2];
    
    /** данные уровня */
    static byte[] tileData;

    static short[][] secondaryTable;
    static short[][] tertiaryTable;

    /** данные спрайтов */
    static short[][] spriteTable = 
    {
        { 0x020, 0x0F1, 9,  0, 0x01B, 1, 0, 0 }, { 0x560, 0x130, 9,  0, 0x01D, 0, 0, 0 }, 
        { 0x206, 0x0F1, 2,  0, 0x01B, 1, 0, 0 }, { 0x110, 0x028, 4,  0, 0x01B, 1, 0, 0 }, 
        { 0x151, 0x02A, 4,  0, 0x01B, 1, 0, 0 }, { 0x017, 0x024, 7,  0, 0x01B, 1, 0, 0 }, 
        { 0x04E, 0x023, 7,  0, 0x01B, 1, 0, 0 }, { 0x08A, 0x024, 8,  0, 0x01B, 1, 0, 0 }, 
        { 0x0CB, 0x023, 8,  0, 0x01B, 1, 0, 0 }, { 0x348, 0x07E, 3,  0, 0x01B, 1, 0, 0 }, 
        { 0x330, 0x09B, 3,  0, 0x01B, 1, 0, 0 }, { 0x315, 0x0B6, 3,  0, 0x01B, 1, 0, 0 }, 
        { 0x2FE, 0x0D0, 3,  0, 0x01B, 1, 0, 0 }, { 0x25B, 0x0F0, 32, 0, 0x01B, 1, 0, 0 }, 
        { 0x0C8, 0x0F1, 10, 0, 100, 1, 0, 0 }, { 0x13D, 0x0F1, 10, 0, 100, 1, 0, 0 }, 
        { 0x205, 0x0F1, 10, 0, 100, 1, 0, 0 }, { 0x4F5, 0x132, 10, 0, 100, 1, 0, 0 }, 
        { 0x491, 0x0D5, 17, 0, 100, 1, 0, 0 }, { 0x38F, 0x047, 15, 0, 100, 3, 0, 0 }, 
        { 0x39F, 0x047, 15, 0, 100, 1, 0, 0 }, { 0x3AE, 0x047, 15, 0, 100, 1, 0, 0 }, 
        { 0x3BE, 0x047, 15, 0, 100, 4, 0, 0 }, { 0x3CE, 0x047, 15, 0, 100, 1, 0, 0 }, 
        { 0x3DE, 0x047, 15, 0, 100, 1, 0, 0 }, { 0x3EE, 0x047, 15, 0, 100, 1, 0, 0 }, 
        { 0x3FC, 0x073, 34, 0, 100, 1, 0, 0 }
    };
    
    static byte unusedByte = 0;

  	static GameScreen gameWorld;

  	/**
  	 * One flag word per tile id, filled together with tileNames by loadMapFile. Bits 0, 1 and 9-15
  	 * are tested here.
  	 */
  	static short[] tileFlags;
  	int tileId;
  	String[] tileNames;

  	/**
  	 * Eight entries that rise to 21, flip sign and return to 0.
  	 */
  	static byte[] swayOffsets = { 0, 5, 14, 21, -21, -14, -5, 0 };
    
  	/*-----------------------------------------------------------------------*/
  	/* General methods */
  	/*-----------------------------------------------------------------------*/

	/**
     * Clears the loaded data.
     */    
    public void clearMapData()
    {
    	tileData = null;
    	// Dropping the reference lets the old map be collected before the next one is allocated.
    	// System.gc is only a request.
    	System.gc();
    }
    
    /** активна ли вспышка */
    boolean pulseActive = false;
    
    /**
     * Конструктор
     */
    public MapRenderer(int viewWidth, int viewHeight)
    {
    	viewportWidth = viewWidth;
    	viewportHeight = viewHeight;
    	
    	setCameraPosition(0, 0);
    }
    
    /** кадр мигания */
    byte pulseFrame = 0;
    
    /**
     * Updates the position of the camera
     * @param cx The <code>x</code> position.
     * @param cy The <code>y</code> position.
     */
    public static final void setCameraPosition(int cx, int cy)
    {
    	cameraX = cx;
    	cameraY = cy;
    }
    
    /**
     * Загрузка данных о мапе
     * @param id номер уровня
     */
    public void loadMap(int id)
    {
    	currentMapId = (byte) id;
    	// The old tiles are released before the new file is read. An id with no case leaves
    	// tileData null and the camera unchanged.
    	clearMapData();

    	switch(currentMapId)
    	{
    		case 0:
    		case - 1:
    			cameraX = 0;
    			// The point starts 160 pixels below the top edge, the same screen y that
    			// moveCamera aims for. Map -1 shares map0.dat and starts the view 60 pixels
    			// higher.
    			cameraY = GameScreen.hero.posY - 160;
    			if(currentMapId == -1)
    			{
    				cameraY -= 60;
    			}
    			loadMapFile("map0.dat");
    			// tileNames is filled by loadMapFile, so this call must come after it.
    			SpriteRenderer.loadMapTiles(tileNames, 1);
    			break;
    		case 1:
    			cameraX = 0;
    			cameraY = 0;
    			loadMapFile("map1.dat");
    			SpriteRenderer.loadMapTiles(tileNames, 1);
    			break;
    		case 2:
    			cameraX = 0;
    			cameraY = 272;
    			loadMapFile("map2.dat");
    			SpriteRenderer.loadMapTiles(tileNames, 1);
    			break;
    		case 3:
    			cameraX = 0;
    			cameraY = GameScreen.hero.posY - 160;
    			loadMapFile("map3.dat");
				SpriteRenderer.loadMapTiles(tileNames, 1);
				break;
			case 4:
				cameraX = 0;
    			cameraY = 0;
				loadMapFile("map4.dat");
				SpriteRenderer.loadMapTiles(tileNames, 1);
				break;
			case 5:
				cameraX = 0;
				cameraY = GameScreen.hero.posY - 160;
				loadMapFile("map5.dat");
				SpriteRenderer.loadMapTiles(tileNames, 1);
				break;
			case 6:
				cameraX = 0;
    			cameraY = GameScreen.hero.posY - 160;
				loadMapFile("map6.dat");
				SpriteRenderer.loadMapTiles(tileNames, 1);
				break;
			case 7:
				cameraX = 0;
    			cameraY = GameScreen.hero.posY - 160;
				loadMapFile("map7.dat");
				SpriteRenderer.loadMapTiles(tileNames, 1);
				break;
			case 8:
				cameraX = 0;
    			cameraY = GameScreen.hero.posY - 160;
				loadMapFile("map8.dat");
				SpriteRenderer.loadMapTiles(tileNames, 1);
				break;
			case 9:
				cameraX = 0;
    			cameraY = GameScreen.hero.posY - 160;
				loadMapFile("map9.dat");
				SpriteRenderer.loadMapTiles(tileNames, 1);
				break;
			case 10:
				cameraX = 0;
    			cameraY = GameScreen.hero.posY - 160;
				loadMapFile("map10.dat");
				SpriteRenderer.loadMapTiles(tileNames, 1);
				break;
			case 11:
				cameraX = 0;
    			cameraY = GameScreen.hero.posY - 160;
				loadMapFile("map11.dat");
				SpriteRenderer.loadMapTiles(tileNames, 1);
				break;
			case 12:
				cameraX = 0;
    			cameraY = GameScreen.hero.posY - 160;
				loadMapFile("map12.dat");
				SpriteRenderer.loadMapTiles(tileNames, 1);
				break;
			case 13:
				cameraX = 0;
    			cameraY = GameScreen.hero.posY - 160;
				loadMapFile("map13.dat");
				SpriteRenderer.loadMapTiles(tileNames, 1);
				break;
			case 14:
				cameraX = 0;
    			cameraY = GameScreen.hero.posY - 160;
				loadMapFile("map14.dat");
				SpriteRenderer.loadMapTiles(tileNames, 1);
				break;
			case 15:
				cameraX = 0;
    			cameraY = GameScreen.hero.posY - 160;
				loadMapFile("map15.dat");
				SpriteRenderer.loadMapTiles(tileNames, 1);
				break;
			case 16:
				cameraX = 0;
    			cameraY = GameScreen.hero.posY - 160;
				loadMapFile("map16.dat");
				SpriteRenderer.loadMapTiles(tileNames, 1);
				break;
			case 17:
				cameraX = 0;
    			cameraY = GameScreen.hero.posY - 160;
				loadMapFile("map17.dat");
				SpriteRenderer.loadMapTiles(tileNames, 1);
				break;
			case 18:
				cameraX = 0;
    			cameraY = GameScreen.hero.posY - 160;
				loadMapFile("map18.dat");
				SpriteRenderer.loadMapTiles(tileNames, 1);
				break;
			case 19:
				cameraX = 0;
    			cameraY = GameScreen.hero.posY - 160;
				loadMapFile("map19.dat");
				SpriteRenderer.loadMapTiles(tileNames, 1);
				break;
			case 20:
				cameraX = 0;
    			cameraY = GameScreen.hero.posY - 160;
				loadMapFile("map20.dat");
				SpriteRenderer.loadMapTiles(tileNames, 1);
				break;
			case 21:
				cameraX = 0;
    			cameraY = GameScreen.hero.posY - 160;
				loadMapFile("map21.dat");
				SpriteRenderer.loadMapTiles(tileNames, 1);
				break;
			case 22:
				cameraX = 0;
    			cameraY = GameScreen.hero.posY - 160;
				loadMapFile("map22.dat");
				SpriteRenderer.loadMapTiles(tileNames, 1);
				break;
			case 23:
				cameraX = 0;
    			cameraY = GameScreen.hero.posY - 160;
				loadMapFile("map23.dat");
				SpriteRenderer.loadMapTiles(tileNames, 1);
				break;
			case 24:
				cameraX = 0;
    			cameraY = GameScreen.hero.posY - 160;
				loadMapFile("map24.dat");
				SpriteRenderer.loadMapTiles(tileNames, 1);
				break;
			case 25:
				cameraX = 0;
    			cameraY = GameScreen.hero.posY - 160;
				loadMapFile("map25.dat");
				SpriteRenderer.loadMapTiles(tileNames, 1);
				break;
			case 26:
				cameraX = 0;
    			cameraY = GameScreen.hero.posY - 160;
				loadMapFile("map26.dat");
				SpriteRenderer.loadMapTiles(tileNames, 1);
				break;
			case 27:
				cameraX = 0;
    			cameraY = GameScreen.hero.posY - 160;
				loadMapFile("map27.dat");
				SpriteRenderer.loadMapTiles(tileNames, 1);
				break;
			case 28:
				cameraX = 0;
    			cameraY = GameScreen.hero.posY - 160;
				loadMapFile("map28.dat");
				SpriteRenderer.loadMapTiles(tileNames, 1);
				break;
			case 29:
				cameraX = 0;
    			cameraY = GameScreen.hero.posY - 160;
				loadMapFile("map29.dat");
				SpriteRenderer.loadMapTiles(tileNames, 1);
				break;
			case 30:
				cameraX = 0;
    			cameraY = GameScreen.hero.posY - 160;
				loadMapFile("map30.dat");
				SpriteRenderer.loadMapTiles(tileNames, 1);
				break;
    	}
    }
    	
    static byte currentMapId;
    
    /**
     * Загрузка данных о спрайтах и плитках
     * @param path путь к файлу карты
     */
    public void loadMapFile(String path)
    {
    	// Both arrays are dropped first, so the previous map can be collected before the new one
    	// is allocated.
    	tileData = null;
    	tileFlags = null;
    	
    	DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
    	
    	try
    	{
    		// File layout: columns and rows as unsigned bytes, tile width and height as signed
    		// bytes, then columns * rows tile bytes and a short entry count. Each entry is a
    		// length byte, that many name bytes and a short of flag bits. Entry i describes tile
    		// id i.
    		mapSize[0] = toUnsigned(in.readByte());
			mapSize[1] = toUnsigned(in.readByte());
			
			tileWidth = in.readByte();
			tileHeight = in.readByte();
			
			tileData = new byte[mapSize[0] * mapSize[1]];
			
			in.readFully(tileData);
			
			short count = in.readShort();
			tileNames = new String[count];
			tileFlags = new short[count];
			
			for(int i = 0; i < count; i++)
			{
				byte[] str = new byte[in.readByte()];
				in.readFully(str);
				tileNames[i] = new String(str);
				tileFlags[i] = in.readShort();
			}
    	}
    	catch(IOException ex)
    	{
    		// A read failure is only printed. Whatever was assigned before it stays, so tileData
    		// and tileFlags may be null or only partly filled.
    		ex.printStackTrace();
    	}
    	finally
    	{
    		try
    		{
    			in.close();
    		}
    		catch(IOException ex)
    		{
    		}
    	}
    }

    /**
     * Rendering of map scene
     * @param g Graphics object.
     */
    public void render(Graphics g)
    {
    	// Worlds not listed here get no sky, background layer or clouds. Tiles are still drawn for
    	// every world after the switch.
    	switch(GameScreen.world)
    	{
    		case -1:
    		case 5:
    		case 7:
    		case 16:
    		case 11:
    		case 3:
    		case 4:
    		case 0:
    		case 14:
    		case 22:
    		case 21:
    		case 23:
    		case 18:
    		case 20:
    		case 26:
    		case 29:
    		case 19:
    		case 9:
    		case 25:
    		case 6:
    		case 10:
    		case 8:
    		case 15:
    		case 24:
    		case 30:
    		case 28:
    		case 27:
    		case 17:
    		case 12:
    		case 13:
         		SpriteRenderer.addShape((byte) 1, cameraX, cameraY, viewportWidth, viewportHeight, true, 20, 0x53E4FF, 0);
        		// These worlds draw the background layer lower. Every other listed world draws it
        		// at y 0.
        		if(GameScreen.world == 8 || GameScreen.world == 9 || GameScreen.world == 15 || GameScreen.world == 25 || GameScreen.world == 17 || GameScreen.world == 13)
        		{
        			// на уровне 8 слой облаков не рисуется
        			if(GameScreen.world == 13)
        			{
        				drawRepeatedLayer(8, 96, 50, 1);
        			}
        			else if(GameScreen.world == 9)
        			{
        				drawRepeatedLayer(8, 80, 50, 1);
        			}
        			else if(GameScreen.world == 15)
        			{
        				drawRepeatedLayer(8, 224, 50, 1);
        			}
        			else if(GameScreen.world == 17)
        			{
        				drawRepeatedLayer(8, 400, 50, 1);
        			}
        			else if(GameScreen.world == 25)
        			{
        				drawRepeatedLayer(8, 256, 50, 1);
        			}
        		}
        		else
        		{
        			drawRepeatedLayer(8, 0, 50, 1);
        		}
        		
        		// Clouds drift left one pixel per frame and wrap after viewportWidth frames. Image
        		// 55 has four 70-pixel frames picked by frame % 20 / 5, so frame 13 gives source x
        		// 140. Image 54 has two 24-pixel frames. World 12 moves the clouds 100 or 150
        		// pixels up.
        		SpriteRenderer.addImageRegion(55, 200 - AnimationState.frame % viewportWidth, 200 + (GameScreen.world == 12 ? -100 : 0), AnimationState.frame % 20 / 5 * 70, 0, 70, 28, 36, (byte) 0, 11);
        		SpriteRenderer.addImageRegion(54, 150 - AnimationState.frame % viewportWidth, 250 + (GameScreen.world == 12 ? -150 : 0), AnimationState.frame % 20 / 10 * 24, 0, 24, 12, 36, (byte) 0, 11);
        		SpriteRenderer.addImageRegion(55, 500 - AnimationState.frame % viewportWidth + viewportWidth, 100 + (GameScreen.world == 12 ? -100 : 0), AnimationState.frame % 20 / 5 * 70, 0, 70, 28, 36, (byte) 0, 11);
        		SpriteRenderer.addImageRegion(54, 700 - AnimationState.frame % viewportWidth, 250 + (GameScreen.world == 12 ? -150 : 0), AnimationState.frame % 20 / 10 * 24, 0, 24, 12, 36, (byte) 0, 11);
        		SpriteRenderer.addImageRegion(55, 800 - AnimationState.frame % viewportWidth, 150 + (GameScreen.world == 12 ? -100 : 0), AnimationState.frame % 20 / 5 * 70, 0, 70, 28, 36, (byte) 0, 11);
        		SpriteRenderer.addImageRegion(54, 900 - AnimationState.frame % viewportWidth, 180 + (GameScreen.world == 12 ? -150 : 0), AnimationState.frame % 20 / 10 * 24, 0, 24, 12, 36, (byte) 0, 11);
        		SpriteRenderer.addImageRegion(55, 1000 - AnimationState.frame % viewportWidth + viewportWidth, 130 + (GameScreen.world == 12 ? -100 : 0), AnimationState.frame % 20 / 5 * 70, 0, 70, 28, 36, (byte) 0, 11);
        		SpriteRenderer.addImageRegion(54, 1100 - AnimationState.frame % viewportWidth, 150 + (GameScreen.world == 12 ? -150 : 0), AnimationState.frame % 20 / 10 * 24, 0, 24, 12, 36, (byte) 0, 11);
        		
    			break;
    		case 2:
    			SpriteRenderer.addShape((byte) 1, cameraX, cameraY, viewportWidth, viewportHeight, true, 20, 0x53E4FF, 0);
        		drawRepeatedLayer(8, 160, 50, 1);
        		
    			SpriteRenderer.addImageRegion(55, 191 - AnimationState.frame % viewportWidth + viewportWidth, 268, AnimationState.frame % 20 / 5 * 70, 0, 70, 28, 36, (byte) 0, 11);
        		SpriteRenderer.addImageRegion(55, 485 - AnimationState.frame % viewportWidth + viewportWidth, 286, AnimationState.frame % 20 / 5 * 70, 0, 70, 28, 36, (byte) 0, 11);
        		SpriteRenderer.addImageRegion(55, 681 - AnimationState.frame % viewportWidth + viewportWidth, 203, AnimationState.frame % 20 / 5 * 70, 0, 70, 28, 36, (byte) 0, 11);
        		SpriteRenderer.addImageRegion(55, 1177 - AnimationState.frame % viewportWidth + viewportWidth, 247, AnimationState.frame % 20 / 5 * 70, 0, 70, 28, 36, (byte) 0, 11);
        		SpriteRenderer.addImageRegion(55, 1587 - AnimationState.frame % viewportWidth + viewportWidth, 275, AnimationState.frame % 20 / 5 * 70, 0, 70, 28, 36, (byte) 0, 11);
        		SpriteRenderer.addImageRegion(55, 1642 - AnimationState.frame % viewportWidth + viewportWidth, 226, AnimationState.frame % 20 / 5 * 70, 0, 70, 28, 36, (byte) 0, 11);
    			break;
			case 1:
				SpriteRenderer.addShape((byte) 1, cameraX, cameraY, viewportWidth, viewportHeight, true, 20, 0x53E4FF, 0);
        		drawRepeatedLayer(8, -112, 50, 1);
        		
        		SpriteRenderer.addImageRegion(55, 302 - AnimationState.frame % viewportWidth + viewportWidth, 58, AnimationState.frame % 20 / 5 * 70, 0, 70, 28, 36, (byte) 0, 11);
        		SpriteRenderer.addImageRegion(54, 147 - AnimationState.frame % viewportWidth, 99, AnimationState.frame % 20 / 10 * 24, 0, 24, 12, 36, (byte) 0, 11);
        		SpriteRenderer.addImageRegion(55, 620 - AnimationState.frame % viewportWidth + viewportWidth, 72, AnimationState.frame % 20 / 5 * 70, 0, 70, 28, 36, (byte) 0, 11);
				break;
    	}
    	
    	drawTiles();
    }
    
    /** пиксельные координаты текущего тайла на карте */
    int tilePixelY, tilePixelX;
    static int npcLeftIndex = 0, npcRightIndex = 0;

    /** отрисовываем тайлы */
    public void drawTiles()
    {
    	// Index of the tile under the camera's top-left corner, in the same column-major layout as
    	// tileAt.
    	int firstTileIdx = cameraX / tileWidth * mapSize[1] + cameraY / tileHeight;
    	// Two extra tiles cover the partly visible ones at both edges. A 240-pixel view with
    	// 16-pixel tiles walks 17 columns.
    	int columnsPerPass = viewportWidth / tileWidth + 2;
    	int rowsPerPass = viewportHeight / tileHeight + 2;
    	
    	// The outer loop walks columns (y counts them). The inner loop walks down one column from
    	// its first visible row.
    	for(int column = 0; column < columnsPerPass; column++)
    	{
    		int startTileIdx = firstTileIdx + column * mapSize[1];
    		
    		for(int idx = startTileIdx; idx < startTileIdx + rowsPerPass; idx++)
    		{
    			// -1 marks an empty cell and is skipped. Indices outside the array are skipped
    			// too, so nothing is drawn beyond the map.
    			if(idx < tileData.length && idx >= 0 && tileData[idx] != -1)
    			{
    				tileId = tileIdOf(tileData[idx]);
    				
    				tilePixelX = (idx / mapSize[1]) * tileWidth;
    				tilePixelY = (idx % mapSize[1]) * tileHeight;
    				
    				byte flipValue = 0;
                    // The flip passed to the renderer equals the tile's type bits, 0..3.
                    switch(tileType(tileData[idx]))
                    {
                    	case 0: flipValue = 0; break;
                        case 1: flipValue = 1; break;
                        case 2: flipValue = 2; break;
                        case 3: flipValue = 3; break;
                    }
                    
                    // Tile images start at index PAGE_SIZE. On worlds 12 and 27, ids 17 and 18 trade
                    // images for two frames out of every four, so the two alternate.
                    int imgIdx = SpriteRenderer.PAGE_SIZE + ((tileId == 17 && (GameScreen.world == 12 || GameScreen.world == 27) && AnimationState.frame % 4 / 2 == 0) ? 18 : (tileId == 18 && (GameScreen.world == 12 || GameScreen.world == 27) && AnimationState.frame % 4 / 2 == 0) ? 17 : tileId);
                    // The last argument is 31 when the cell's id has flag bit 9 or 13, otherwise
                    // 9. The id is looked up again from this cell's pixel position.
                    SpriteRenderer.addImageRegion(imgIdx, tilePixelX, tilePixelY, 0, 0, tileWidth, tileHeight, 20, flipValue, SpriteRenderer.testBit(tileFlags[tileIdOf(tileAt(tilePixelX, tilePixelY))], (byte) 9) || SpriteRenderer.testBit(tileFlags[tileIdOf(tileAt(tilePixelX, tilePixelY))], (byte) 13) ? 31 : 9);
    			}
    		}
    	}
    }

    /**
     * Draws one frame of the flashing screen border.
     */
    public void drawPulse()
    {
    	// The border is kept at y >= 0 even when the camera is above the map.
    	int top = cameraY;
    	if(cameraY <= 0) top = 0;
    	
    	// Nine colours, one per call, going bright, dark and back to bright twice.
    	int[] pulseColors = { 0xFF0000, 0xC10000, 0x8E0002, 0xC10000, 0xFF0000, 0xC10000, 0x8E0002, 0xC10000, 0xFF0000 };
    	
    	// Two outlines one pixel apart form a two-pixel border inside the viewport.
    	SpriteRenderer.addShape((byte) 1, cameraX, top, viewportWidth - 1, viewportHeight - 1, false, 20, pulseColors[pulseFrame], 9000);
    	SpriteRenderer.addShape((byte) 1, cameraX + 1, top + 1, viewportWidth - 3, viewportHeight - 3, false, 20, pulseColors[pulseFrame], 9000);
    	
    	pulseFrame++;
    	
    	// After the ninth colour the pulse switches itself off and rewinds, so the next pulse
    	// starts from the first colour.
    	if(pulseFrame >= pulseColors.length)
    	{
    		pulseActive = false;
    		pulseFrame = 0;
    	}
    }

    /*-----------------------------------------------------------------------*/
    /* Camera movement methods and structures */
    /*-----------------------------------------------------------------------*/

    /**
     *Moves the camera to the equilibrium position of point <code>(x, y)</code>
     *@param translatedX Point <code>x</code>.
     *@param translatedY Point <code>y</code>.
     *@param facingLeft Selects the equilibrium position measured from the right edge of the screen.
     */
    public void moveCamera(int translatedX, int translatedY, boolean facingLeft)
    {
    	// equilibrium position of x.
    	int x = 45; 
    	// World -1 keeps the point 70 pixels from the screen edge instead of 45.
    	if(GameScreen.world == -1)
    	{
			x = 70;
		}
    	// equilibrium position of y.
        int y = 160;
        // max amount of horizontal movement.
        int maxMove = (GameInfo.moved) ? (byte) (GameScreen.hero.walkTicks >= 15 ? 10 : GameScreen.hero.state == 23 ? ((GameScreen.hero.hitActive) ? 10 : 5) : GameScreen.hero.state == 12 ? GameInfo.walkSpeed + GameScreen.hero.countdown : GameInfo.walkSpeed) : 0;
        
        // maxMove is 0 when scrolling is off. Otherwise it is 10 after 15 walk ticks or more, 10 or
        // 5 in hero state 23 depending on hitActive, base plus slide speed in hero state 12, and
        // the base speed elsewhere. Vertical moves always use 8-pixel steps toward screen y 160.
        moveX(translatedX, maxMove, x, facingLeft);
        moveY(translatedY, 8, y);
    }

    /**
     *Updates the camera's x position.
     *@param translatedX The position of point <code>x</code>.
     *@param pixels The number pixels to move the camera.
     *@param middle Equilibrium position of point <code>x</code> on the screen.
     *@param facingLeft Measure the equilibrium position from the right edge of the screen.
     */
    private void moveX(int translatedX, int pixels, int middle, boolean facingLeft)
    {
    	// With scrolling disabled the horizontal camera never moves.
    	if(GameInfo.moved)
    	{
	    	if(facingLeft)
	    	{
	    		// The target places the point middle pixels from the right edge. Within one step
	    		// of it, the camera snaps there instead of overshooting.
	    		if(Math.abs(translatedX - (cameraX + viewportWidth - middle)) <= pixels)
				{
					cameraX = translatedX - (viewportWidth - middle);
				}
				else
				{
					if(translatedX - cameraX < viewportWidth - middle)
					{
						cameraX-=pixels;
					}
					if(translatedX - cameraX > viewportWidth - middle)
					{
						cameraX+=pixels;
					}
				}
	    	}
	    	else
	    	{
				// The target camera x is translatedX - middle, so middle 45 and a point at 300
				// give 255. Further than one step away, the camera moves by exactly pixels.
				if(Math.abs(translatedX - (cameraX + middle)) <= pixels)
				{
					cameraX = translatedX - middle;
				}
				else
				{
					if(translatedX - cameraX > middle)
					{
						cameraX+=pixels;
					}
					if(translatedX - cameraX < middle)
					{
						cameraX-=pixels;
					}
				}
    		}
			// The clamp to 0 comes first and the cap at map width minus viewport width second, so
			// the cap wins when the two conflict.
			cameraX = (short) Math.max(cameraX, 0);
			cameraX = (short) Math.min(cameraX, mapSize[0] * tileWidth - viewportWidth);
    	}
	}
    
    static int panReturnY;
    
    /**
     *Updates the camera's y position.
     *@param translatedY The position of point <code>y</code>.
     *@param pixels Number pixels to move the camera.
     *@param middle Point <code>y</code> of the middle of the screen.
     */
    private void moveY(int translatedY, int pixels, int middle)
    {
    	// On worlds -1 and 30 the vertical camera stays where loadMap put it.
    	if(GameScreen.world == -1 || GameScreen.world == 30)
		{
			return;
		}
    	if(Math.abs(cameraY - translatedY) > middle)
		{
			if(Math.abs(cameraY - translatedY - middle) >= pixels)
			{
				cameraY+=pixels;
			}
			else
			{
				cameraY = (short) (translatedY - middle);
			}
		}
		if(Math.abs(cameraY - translatedY) < middle)
		{
			if(Math.abs(cameraY - translatedY - middle) >= pixels)
			{
				cameraY-=pixels;
			}
			else
			{
				cameraY = (short) (translatedY - middle);
			}
		}
		cameraY = (short) Math.max(cameraY, 0);
		cameraY = (short) Math.min(cameraY, mapSize[1] * tileHeight - viewportHeight);
	}

    public static final boolean isEmptyAt(int x, int y)
    {
  		return(tileAt(x, y) == -1);
    }

    public static final boolean isPassableAt(int x, int y)
    {
    	// True when the cell is empty or its id has flag bit 10. Needs a loaded map.
    	return !(tileAt(x, y) != -1 && !SpriteRenderer.testBit(tileFlags[tileIdOf(tileAt(x, y))], (byte) 10));	
    }
    
    public static boolean isTypeOneAt(int x, int y)
    {
    	if(tileData == null || tileAt(x, y) == -1)
    	{
    		return false;
    	}
    	
    	// Needs flag bit 15 on the id and type bits equal to 1. tileType gets the raw byte,
    	// because the id mask would clear those bits.
    	return SpriteRenderer.testBit(tileFlags[tileIdOf(tileAt(x, y))], (byte) 15) && tileType(tileAt(x, y)) == 1;
    }
    
    public static boolean isTypeZeroAt(int x, int y)
    {
    	if(tileData == null || tileAt(x, y) == -1)
    	{
    		return false;
    	}
    	
    	return SpriteRenderer.testBit(tileFlags[tileIdOf(tileAt(x, y))], (byte) 15) && tileType(tileAt(x, y)) == 0;
    }
    
    public static final boolean isFlag14At(int x, int y)
    {
    	if(tileData == null)
    	{
    		return false;
    	}
    	if(tileAt(x, y) == -1)
    	{
    		return false;
    	}
    	
    	return SpriteRenderer.testBit(tileFlags[tileIdOf(tileAt(x, y))], (byte) 14);
    }
    
    public static final boolean isFreeAt(int x, int y)
    {
    		if(tileData == null)
    		{
    			return true;
    		}
    		
    		// Same rule with flag bit 11, and true when no map is loaded.
    		return !(tileAt(x, y) != -1 && !SpriteRenderer.testBit(tileFlags[tileIdOf(tileAt(x, y))], (byte) 11));
    }

    public static final boolean isNoTileAt(int x, int y)
    {
    	return (tileData == null || tileAt(x, y) == -1);
    }

    public static final boolean hasFlag0At(int x, int y)
    {
    	return (tileAt(x, y) != -1 && SpriteRenderer.testBit(tileFlags[tileIdOf(tileAt(x, y))], (byte) 0));
    }

    public static final boolean hasFlag1At(int x, int y)
    {
    	return (tileAt(x, y) != -1 && SpriteRenderer.testBit(tileFlags[tileIdOf(tileAt(x, y))], (byte) 1));
    }

    public static final boolean checkNpcTouch(int x, int y)
    {
    	boolean npcTouched = false;
    
    	if(GameScreen.sprites != null)
    	{
			int probeHeight = 0;
			for(int i = 0; i < GameScreen.sprites.length; i++)
			{
				// The hit area is a 5-pixel strip at posY - height + 5, inset by 2 pixels per
				// side, or by 5 for codes 9 and 39. For example, posX 100, width 40
				// and code 9 give x 105 and width 30.
				int currentSpriteBoundsX = GameScreen.sprites[i].posX + ((GameScreen.sprites[i].kind == 9 || GameScreen.sprites[i].kind == 39) ? 5 : 2);
				int currentSpriteBoundsY = GameScreen.sprites[i].posY - GameScreen.sprites[i].height + 5;
				int currentSpriteBoundsWidth = GameScreen.sprites[i].width + ((GameScreen.sprites[i].kind == 9 || GameScreen.sprites[i].kind == 39) ? -10 : -4);
				int currentSpriteBoundsHeight = 5;
				
				// The probe is 11 wide, and 30 tall in hero states 27, 50 and 31, otherwise 5.
				probeHeight = GameScreen.hero.state == 27 || GameScreen.hero.state == 50 || GameScreen.hero.state == 31 ? 30 : 5;
				if(SpriteRenderer.overlaps(currentSpriteBoundsX, currentSpriteBoundsY, currentSpriteBoundsWidth, currentSpriteBoundsHeight, x, y, 11, probeHeight) && (GameScreen.sprites[i].kind == 0 || GameScreen.sprites[i].kind == 9 || GameScreen.sprites[i].kind == 39 || GameScreen.sprites[i].kind == 13 || GameScreen.sprites[i].kind == 15 || GameScreen.sprites[i].kind == 20 || GameScreen.sprites[i].kind == 21 || GameScreen.sprites[i].kind == 22 || GameScreen.sprites[i].kind == 23))
				{
					if(GameScreen.sprites[i].state == 6)
					{
						npcTouched = true;
				
						touchX = (short) (GameScreen.sprites[i].posX - GameScreen.sprites[i].homeX);
						touchY = (short) (GameScreen.sprites[i].posY - GameScreen.sprites[i].height);
						// Only state 6 counts. Setting i to the length stops the loop at the
						// first match.
						i = GameScreen.sprites.length;
					}
				}
			}
		}
    	return npcTouched;
    }
    
    static int doorIndex = 0;
    static int lastTouchIndex = 0;

    /**
     * Only active sprites with code 9 or 39 and state 6 count. A hit stores the sprite index in
     * touchedDoor and its health in doorLink. touchX goes 8 pixels past posX, or 13 while
     * the hero faces left.
     */
    public static final boolean checkDoorTouch(int x, int y)
    {
    	boolean doorTouched = false;
	
		if(GameScreen.sprites != null)
		{
			for(int i = 0; i < GameScreen.sprites.length; i++)
			{
				if(GameScreen.sprites[i].kind == 9 || GameScreen.sprites[i].kind == 39)
				{
					if(GameScreen.sprites[i].fixedPath == true)
					{
						if(GameScreen.sprites[i].state == 6)
						{
							if(SpriteRenderer.overlaps(GameScreen.sprites[i].posX + 5, GameScreen.sprites[i].posY - GameScreen.sprites[i].height + 5, GameScreen.sprites[i].width - 10, 5, x, y, 11, 5))
							{
								doorTouched = true;
						
								GameScreen.touchedDoor = (byte) i;
								GameScreen.doorLink = (byte) GameScreen.sprites[i].health;
					
								if(!GameScreen.hero.facingLeft)
								{
									touchX = (short) (GameScreen.sprites[i].posX + 8);
								}
								else
								{
									touchX = (short) (GameScreen.sprites[i].posX + 13);
								}
								i = GameScreen.sprites.length;
							}
						}
					}
				}
			}
		}
		return doorTouched;
	}
    
    /** индекс прикосновения к спрайту */
    static byte touchedStackIndex = -1;
    /** индекс прикосновения к детали стопки */
	static byte touchedPieceIndex = -1;
    
    /**
     * Works in two steps: find an item sprite (code 1 or 2) under the point, then a stacked piece
     * around it. Returns true only when a piece is hit. Otherwise both indices reset to -1,
     * even if an item was hit. An item index left by a previous true result is reused when no item
     * lies under the point now.
     */
    public static final boolean checkPieceTouch(int x, int y)
	{
		boolean itemTouched = false;
	
		if(GameScreen.sprites != null)
		{
			for(int i = 0; i < GameScreen.sprites.length; i++)
			{
				if(GameScreen.sprites[i].kind == 1 || GameScreen.sprites[i].kind == 2)
				{
					if(SpriteRenderer.overlaps(GameScreen.sprites[i].drawX, GameScreen.sprites[i].drawY, GameScreen.sprites[i].width, GameScreen.sprites[i].height, x, y, 11, 37))
					{
						touchedStackIndex = (byte) i;
				
						i = GameScreen.sprites.length;
					}		
				}
			}
		}
	
		if(MapLayout.spriteOffsets != null && touchedStackIndex != -1)
		{
			for(int i = 0; i < MapLayout.spriteOffsets.length; i ++)
			{
				// Pieces are checked only in the listed hero states, or while hitActive,
				// healing or shieldActive is set.
				if(GameScreen.hero.state != 58 && GameScreen.hero.state != 50 && GameScreen.hero.state != 21 && GameScreen.hero.state != 22 && GameScreen.hero.state != 24 && GameScreen.hero.state != 6 && GameScreen.hero.state != 10 && GameScreen.hero.state != 11 && GameScreen.hero.state != 12 && GameScreen.hero.state != 0 && !GameScreen.hero.hitActive && !GameScreen.hero.healing && !GameScreen.hero.shieldActive)
				{
					continue; 
				}
			
				if(SpriteRenderer.overlaps(GameScreen.sprites[touchedStackIndex].drawX + MapLayout.spriteOffsets[i][0] + 5, GameScreen.sprites[touchedStackIndex].drawY + MapLayout.spriteOffsets[i][1] - 22 + MapLayout.hoverOffset, 15, 8, x, y, 11, 8))
				{
					touchedPieceIndex = (byte) i;
				
					touchY = (short) ((GameScreen.sprites[touchedStackIndex].drawY + MapLayout.spriteOffsets[i][1] + 7) - 28);
					i = MapLayout.spriteOffsets.length;
					itemTouched = true;
				}
			}
		}
		if(!itemTouched)
		{
			touchedPieceIndex = -1;
			touchedStackIndex = -1;
		}
		return itemTouched;
    }
    
    public static final boolean hasFlag0Tile(int x, int y)
    {
    	if(tileData == null)
    	{
    		return false;
    	}
    	return (tileAt(x, y) != -1 && SpriteRenderer.testBit(tileFlags[tileIdOf(tileAt(x, y))], (byte) 0));
    }

    public static final boolean checkTouchTarget(int x, int y)
    {
    	boolean touchTarget = false;
	
		if(GameScreen.sprites != null)
		{
			int hitHeight = 0, probeHeight = 0;
			for(int i = 0; i < GameScreen.sprites.length; i++)
			{
				if(GameScreen.sprites[i].kind == 0 || GameScreen.sprites[i].kind == 39 || GameScreen.sprites[i].kind == 9 || GameScreen.sprites[i].kind == 13 || GameScreen.sprites[i].kind == 15)
				{
					if(GameScreen.sprites[i].state == 6)
					{
						// Hit height is the sprite's height in hero states 20, 22 and 24,
						// otherwise 5. The probe is 28 tall, or 10 in states 13 and 44, and 18
						// shorter in state 23.
						hitHeight = (GameScreen.hero.state == 22 || GameScreen.hero.state == 24) ? GameScreen.sprites[i].height : ((GameScreen.hero.state == 20) ? GameScreen.sprites[i].height : 5);
						probeHeight = (GameScreen.hero.state == 13 || GameScreen.hero.state == 44) ? 10 : 28;
						if(SpriteRenderer.overlaps(GameScreen.sprites[i].posX, GameScreen.sprites[i].posY, GameScreen.sprites[i].width, hitHeight, x, y, 11, probeHeight + ((GameScreen.hero.state == 23) ? - 18 : 0)))
						{	
							touchTarget = true;
				
							// touchX goes past the sprite's right edge exactly when facingLeft
							// differs from state == 20. Otherwise it goes left of posX
							// by the hero's width + 5, and by 10 more in hero state 20.
							if(GameScreen.hero.facingLeft && !(GameScreen.hero.state == 20))
							{
								touchX = (short) (GameScreen.sprites[i].posX + GameScreen.sprites[i].width + 5);
							}
							else if(!GameScreen.hero.facingLeft && GameScreen.hero.state == 20)
							{
								touchX = (short) (GameScreen.sprites[i].posX + GameScreen.sprites[i].width + 5);
							}
							else
							{
								touchX = (short) (GameScreen.sprites[i].posX - GameScreen.hero.width - 5);
								if(GameScreen.hero.state == 20)
								{
									touchX-=10;
								}
							}
							i = GameScreen.sprites.length;
						}
					}
				}
			}
		}
		return touchTarget;
	}

	public static final boolean checkExitTouch(int x, int y)
	{
		boolean touchExit = false;
	
		if(GameScreen.sprites != null)
		{
			for(int i = 0; i < GameScreen.sprites.length; i++)
			{
				if(SpriteRenderer.overlaps(GameScreen.sprites[i].posX, GameScreen.sprites[i].posY, GameScreen.sprites[i].width, GameScreen.sprites[i].height, x, y, 11, 5) && (GameScreen.sprites[i].kind == 0 || GameScreen.sprites[i].kind == 39 || GameScreen.sprites[i].kind == 9 || GameScreen.sprites[i].kind == 15))
				{
					if(GameScreen.sprites[i].state == 6)
					{
						touchExit = true;
					
						// While the hero faces left the touch point goes to the sprite's right edge,
						// otherwise left of posX by the hero's width.
						if(GameScreen.hero.facingLeft)
						{
							touchX = (short) (GameScreen.sprites[i].posX + GameScreen.sprites[i].width);
						}
						else
						{
							touchX = (short) (GameScreen.sprites[i].posX - GameScreen.hero.width);
						}
						
						i = GameScreen.sprites.length;
					}
				}
			}
		}
		return touchExit;
	}

    public static final boolean isNotBlockedAt(int x, int y)
    {
    		if(tileData == null)
    		{
    			return true;
    		}
    		
    		// Same rule with flag bit 12, and true when no map is loaded.
    		return !(tileAt(x, y) != -1 && !SpriteRenderer.testBit(tileFlags[tileIdOf(tileAt(x, y))], (byte) 12));
    }


    /**
     * @param x the x of the tile
     * @param y the y of the tile
     * @return the index of the tile located at the specified position
     */
    public static final byte tileAt(int x, int y)
    {
    	// Tiles are stored column by column, with mapSize[1] entries per column, so the index is
    	// column * rows + row. With 16-pixel tiles, 20 rows and point (40, 50), the index is 2 *
    	// 20 + 3 = 43. Anything outside the array reads as -1, the same as an empty cell.
    	int idx = x / tileWidth * mapSize[1] + y / tileHeight;
    	
    	if(idx >= 0 && idx < tileData.length)
    	{
    		return tileData[idx];
    	}
    	return -1;
    }
    
    /**
     * @param tile the index of the tile
     * @return the type of the tile
     */
    public final static int tileType(int tile)
    { 
    	// A tile byte keeps its id in bits 0-5 and its type in bits 6-7. Java sign-extends the
    	// byte, but masking with 3 after the shift still keeps only bits 6-7. Byte 0xC5 (-59)
    	// gives type 3 and id 5.
    	return tile >> 0x06 & 0x03;
    }
    
    public final static int tileFlagBit(int tile)
    {
    	// Shifting left by 1 and right by 7 isolates bit 6 of the low byte. 0x40 gives 1 and 0x80
    	// gives 0.
    	return tile << 0x01 >> 0x07 & 0x01;
    }
    
    /**
     * @param idx the index of the tile
     * @return the id of the tile
     */
    public static int tileIdOf(int tile)
    {
    	// Keeps the low 6 bits, so ids run 0..63, and tileFlags needs an entry for every id a map
    	// uses.
    	return tile & 0x3F;
    }
    
    static final int toUnsigned(byte value)
    {
    	// Maps -128..-1 onto 128..255, so map dimensions read from a file range from 0 to 255
    	// tiles.
    	int uByte = value;
    	if(value < 0)
    			uByte += 256;
    	return uByte;
    }
    
    public static final void drawRepeatedLayer(int imageIdx, int y, int scrollPercent, int layer)
    {
    	// A negative y is drawn at 0.
    	if(y < 0)
		{
			y = 0;
		}
		
		int imgW = SpriteRenderer.getImage(imageIdx).getWidth(), imgH = SpriteRenderer.getImage(imageIdx).getHeight();
		int repeatCount = viewportWidth / imgW + 100;	
		
		// The layer scrolls at scrollPercent percent of the camera's speed (divisor * 10 / 1000).
		// Camera 400 with divisor 50 gives 200. With a 120-pixel image the loop then steps x to
		// 320, so the layer starts within one image width left of the camera.
		int x = cameraX * scrollPercent * 10 / 1000;
		
		while(cameraX - x >= imgW)
		{
			x+=imgW;
		}
		for(int i = 0; i < repeatCount; i++)
		{
			SpriteRenderer.addImageRegion(imageIdx, x + i * viewportWidth, y, 0, 0, imgW, imgH, 20, (byte) 0, layer);
		}
	}
}
