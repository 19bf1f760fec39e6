package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleScene
{
	private void drawHealthBar(Graphics g, int x, int y, int w, int val, int max, int color, boolean aquaViridis, int headImg, int bodyImg)
	{
		if(val > max)
			val = max;
		
		int hp = val * w / max;
		final int flash = aquaViridis ? w * maxLeft / max : w * flashTimer / max;
		
		// a non-empty bar always shows at least one pixel
		if(hp == 0 && color > 0 && val > 0)
			hp = 1;
		int x2 = 0;
		
		if(hp > 0)
			if(aquaViridis)
			{
				g.setClip(x, y, hp, 11);
				g.drawImage(ImageBank2.images[headImg], x, y, 20);
				
				int width;
				x2 = -(Game.frameCount % (width = ImageBank2.images[bodyImg].getWidth()));
				for(; x2 < x+hp; x2 += width)
				  g.drawImage(ImageBank2.images[bodyImg], x+x2, y+1, 20);
				g.setClip(0, 0, 240, 320);
			}
			else
				Game.drawColorBars(g, new int[]{ 0xFF5B29, 1, 0xFFD8B3, 1, 0xFF9B6C, 1, 0xCB0A00, 1, 0xF01100, 1, 0xFF2E07, 1, 0xFF602E, 1 }, x + w - hp - 1, y, hp + 1, true);

		if(color > -1)
		{
			if(aquaViridis)
			{
				g.setColor(color);
				g.fillRect(x + hp, y, flash, 11);
			}
			else
			{
				g.setColor(color);
				g.fillRect(x + w - hp - flash, y, flash, 7);
			}
			if(aquaViridis)
			{
				if(maxLeft > 0)
				{
					maxLeft -= (max / 25);
					if(maxLeft < 0)
					{
						maxLeft = 0;
						return;
					}
				}
			} else
			if(flashTimer > 0)
			{
				flashTimer -= (max / 25);
				if(flashTimer < 0)
					flashTimer = 0;
			}
		}
	}
	
	private void addEffect(int i, int j, int k)
	{
		for(int l = 0; l < 20; l++)
		{
			if(world.particles[l].active != 0)
				continue;
			world.particles[l].spawn(i, j, k);
			return;
		}

	}

	private void addEffectText(int x, String msg, int power)
	{
		for(int l = 0; l < 20; l++)
		{
			if(world.particles[l].active != 0)
				continue;
			world.particles[l].spawnText(x, msg, power);
			return;
		}

	}

	private void addEffectAt(int index, short effect, int damage)
	{
		byte xOff = 0;
		byte yOff = 0;
		if(effect == 160 && damage == 4)
		{
			xOff = (byte)(-20 + GraphicsUtil.randomIndex(40));
			yOff = (byte)(-25 + GraphicsUtil.randomIndex(50));
		}
		for(int l = 0; l < 20; l++)
		{
			if(world.particles[l].active != 0)
				continue;
			world.particles[l].spawnSprite(effect, damage, world.objects[index].target+ xOff, world.objects[index].cooldown+ yOff);
			return;
		}

	}
	
    public final int spawnBullet(int owner, short bulletType, int x, int y, int extra, int variant)
    {
        int i = world.objectCount;
        do
        {
            if(world.objects[i].direction <= 0)
            {
            world.objects[i].setFrame(bulletType);
            if(bulletType <= 25)
            {
                world.objects[i].phase = 2;
                int level = 0;
			
                if(chapter != -1)
                    if(chapter == 0)
                        level = 5 * BattleScene.level;
                    else
                        level = 5 * chapter;
                else
                    level = extra;
                GameBalance.initStats(world.objects[i], level);
                world.objects[i].power = (byte)variant;
                world.objects[i].refreshSprite();
                world.objects[i].target = x;
                world.objects[i].cooldown = y;

                if(world.objects[i].hasLink)
                    if(owner > 5)
                    {
                        world.objects[i].link.direction = -17;
                        world.objects[i].link.cooldown = world.objects[owner].y;
                        world.objects[i].link.score = 2;
                    }
                if(bulletType == 21)
                {
                    world.objects[i].maxEnergy = world.objects[i].maxEnergy / 10 + 1;
                    world.objects[i].energy = world.objects[i].maxEnergy;
                    world.objects[i].frame = 0;
                }
                return i;
            } else
            {
                GameBalance.initStats(world.objects[i], 0);
                if(owner > -1)
                    world.objects[i].owner = world.objects[owner].owner;
                world.objects[i].score = 0;
                if(bulletType == 93)
                    world.objects[i].targetX = owner;
                if(extra < 0)
                {
                    world.objects[i].mode = 1;
                    if(bulletType == 72 || bulletType == 73 || bulletType == 80) {
                        world.objects[i].target = world.objects[world.selectedIndex].target - 60 + GraphicsUtil.randomIndex(120);
                        world.objects[i].cooldown = world.objects[world.selectedIndex].cooldown - 40 + GraphicsUtil.randomIndex(80);
                    } else {
                    	world.objects[i].target = world.objects[world.selectedIndex].target;
                    	world.objects[i].cooldown = world.objects[world.selectedIndex].cooldown;
                    }
                    extra = (short)Math.abs(extra);
                } else
                {
                    world.objects[i].mode = (byte)variant;

                    if(bulletType == 90)
                    {
	                	world.objects[i].target = world.hud.x + 120;
	                	extra <<= 2;
                    } else
                    if(bulletType != 75 && (variant == 1 || variant == 3))
                    {
                    	int diff = 10;
                    	
                    	switch(bulletType)
						{
						case 75:
							diff = 70;
							break;
						case 92:
							y--;
							diff = 25;
							break;
						}
						world.objects[i].target = x - ((world.objects[i].facing() << 1) - 1) * diff;
                    }
                    else
                    	world.objects[i].target = x;
                    world.objects[i].cooldown = y;
                    if(bulletType == 71)
                        world.objects[i].score = 60;
                    else
                    if(bulletType == 74)
                    {
                        world.objects[i].score = 60;
                        world.objects[i].targetX = world.objects[world.selectedIndex].target - 10 + GraphicsUtil.randomIndex(20);
                        world.objects[i].targetY = world.objects[world.selectedIndex].cooldown - 10 + GraphicsUtil.randomIndex(20);
                    }
                }
                if(bulletType == 47)
                {
                    world.objects[i].setFrame(extra);
                    extra = 0;
                } else
                if(bulletType >= 41 && bulletType <= 50 || bulletType >= 101 && bulletType <= 111 || bulletType == 162 || bulletType == 75 || bulletType == 90 ||
                   bulletType == 71 || bulletType == 73
                   || bulletType == 93 || bulletType == 80)
                {
                    world.objects[i].setFrame(1);
                } else if(bulletType == 88) {
                	if(variant==0) {
                		world.objects[i].setFrame(1);
                	} else {
                		world.objects[i].setFrame(4);
                	}
                } else if(bulletType == 89) {
                	if(variant==0) {
                		world.objects[i].setFrame(1);
                	} else {
                		world.objects[i].targetX = flags;
                		world.objects[i].setFrame(4+flags);
                		flags += 2;
                	}
                } else if(bulletType == 91) {
                	if(variant==0||variant==2) {
                		world.objects[i].setFrame(1);
                	} else {
                		world.objects[i].setFrame(3+world.objects[i].facing());
                	}
                } else if(bulletType == 94) {
                	if(variant==-1) {
                		world.objects[i].setFrame(1);
                	} else {
                		world.objects[i].setFrame(3+world.objects[i].facing());
                		world.objects[i].stateTimer = 4;
                	}
                } else if(bulletType == 96) {
                	world.objects[i].setFrame(3+world.objects[i].facing());
                	world.objects[i].stateTimer = 60;
                } else
                {
                    world.objects[i].setFrame(3+world.objects[i].facing());
                }
                if(extra != 0)
                    world.objects[i].range = extra;

				if(owner >= 0)
					world.objects[i].team = world.objects[owner].team;
				else
					world.objects[i].team = 0;

                if(world.objects[i].type >= 70 && world.objects[i].type <= 84)
                    world.objects[i].phase = 7;
                else
                if(world.objects[i].type >= 41 && world.objects[i].type <= 50 || world.objects[i].type >= 101 && world.objects[i].type <= 111)
                    world.objects[i].phase = 2;
                else
                if(world.objects[i].type <= 25)
                {
                    world.objects[i].phase = 2;
                    world.objects[i].flag = 1;
					setAction(i, world.objects[i].direction);
                } else
                if(world.objects[i].type >= 85)
                    world.objects[i].phase = 6;
                switch(bulletType)
                {
                case 71: // 'G'
                    world.objects[i].stateTimer = 5;
                    world.objects[i].energy = 100;
                    break;

                case 74: // 'J'
                    world.objects[i].stateTimer = 16;
                    break;
                }
                return i;
            }
            }
            i++;
        } while(i != world.objectCount + GameData.maxLevel - 1);

		System.out.println("Bullet overflow.");
		return -1;
    }

    private void updateBullets()
    {
        for(int i = activeCount -1; i >= 0; i--)
        {
			int index = activeIndices[i];

            if(world.objects[index].direction != 0)
            {
                if(world.objects[index].type > 5 && world.objects[index].type <= 25)
                {
                    if(activeEffect >= 0 && cutsceneLength != 31)
                    {
                        if(world.objects[index].direction == 5||world.objects[index].direction == 6||world.objects[index].direction == 10||world.objects[index].direction == 11)
                            world.objects[index].step();
                    } else
                        world.objects[index].step();
                } else
                    world.objects[index].step();
                if(world.objects[index].type == 162)
                {
                    if(world.objects[index].stage == 2)
                    {
                        spawnBullet(index, (short)47, world.objects[index].target - 76, world.objects[index].cooldown, 1, 0);
                        spawnBullet(index, (short)47, world.objects[index].target - 46, world.objects[index].cooldown, 2, 0);
                        spawnBullet(index, (short)47, world.objects[index].target + 35, world.objects[index].cooldown, 3, 0);
                        spawnBullet(index, (short)47, world.objects[index].target + 76, world.objects[index].cooldown, 4, 0);
                        world.objects[index].direction = 0;
                    }
                }
            }
            if(delay == 41)
            {
                if(world.objects[index].hold > 0)
                	world.objects[index].hold--;
                if(world.objects[index].fade > 0)
                	world.objects[index].fade--;
            }
            if(world.objects[index].direction == 11 && world.objects[index].stunTimer <= 0)
				attackArea(index, world.objects[index].target + ((world.objects[index].facing() << 1) - 1) * 10, world.objects[index].cooldown + world.objects[index].offsetY, 10 + Math.abs(world.objects[index].offsetY), false);
        }

		for(int i = 19; i >= 0; i--)
		{
			if(world.particles[i].active != 0)
				world.particles[i].update();
		}

    }

    private void updateAndSortBullets()
    {
		activeCount = 0;
		
        for(int j = world.objectCount + GameData.maxLevel - 1; j >= 0; j--)
        {
            boolean flag = false;
            if(world.objects[j].target >= world.hud.x - 160 && world.objects[j].target <= world.hud.x + 240 + 160 && world.objects[j].cooldown >= world.hud.y - 160 && world.objects[j].cooldown <= world.hud.y + 320 + 160)
            {
				flag = true;
				activeIndices[activeCount++] = j;
            }
            else
            {
                if((world.objects[j].phase == 6 || world.objects[j].phase == 7) && (world.objects[j].type < 36 || world.objects[j].type > 40))
					setAction(j, (byte)0);
                if(world.objects[j].type == 40 || world.objects[j].type >= 5)
                {
					flag = true;
					activeIndices[activeCount++] = j;
                }
            }

			int i = j;
            if(world.objects[i].direction > 1)
            {
                if(world.objects[i].flashTimer > 0)
                {
                	world.objects[i].flashTimer--;
					if(!flag)
					{
						activeIndices[activeCount++] = i;
						flag = true;
					}
					// damage over time every 18 ticks
                    if(world.objects[i].energy > 0 && world.objects[i].flashTimer % 18 == 0 && (i != world.selectedIndex || world.objects[i].direction < 7))
                    {
                    	short fire = world.objects[i].damage;
                        
                        addEffect(i, fire, 0);
                        if(fire >= world.objects[i].energy)
                            applyDamage(i, -fire, false);
                        else
                        	world.objects[i].energy -= fire;
                    }
                }
                if(world.objects[i].stunTimer > 0)
                	world.objects[i].stunTimer--;
                if(world.objects[i].slowTimer > 0)
                	world.objects[i].slowTimer--;
                if(world.objects[i].burnTimer > 0)
                	world.objects[i].burnTimer--;
                if(world.objects[i].shieldTimer > 0)
                	world.objects[i].shieldTimer--;
            }
        }
		
		// order by layer, then by y
		for(int i = activeCount-1; i > 0; i--)
		{
			for(int j = i-1; j >= 0; j--)
			{
				if(world.objects[activeIndices[i]].layer > world.objects[activeIndices[j]].layer || (world.objects[activeIndices[i]].layer == world.objects[activeIndices[j]].layer && world.objects[activeIndices[i]].cooldown > world.objects[activeIndices[j]].cooldown))
				{
					int temp_i = activeIndices[i];
					activeIndices[i] = activeIndices[j];
					activeIndices[j] = temp_i;
				}
			}
		}
    }

    public static void showMessage(String s, int l)
    {
        Game.textPanel.setSize(180, l);
		Game.textPanel.setFont(Game.bigFont);
		Game.textPanel.addLine(s);
		Game.textPanel.setColor(2677654);
		
        Game.cursor  = 0;
        if(Game.textPanel.lineCount() > 1)
            Game.cursor  = -l;
    }
    
    public static void drawMessage(Graphics g, int x, int y, int w, int h)
    {
    	
    	g.setClip(30, y, 180, h);
    	if(Game.textPanel.lineCount() > 1)
    	{
    		Game.cursor  += 2;
    		if(Game.cursor  > Game.textPanel.height() + 10)
    			Game.cursor  = -h;
    		Game.textPanel.draw(g, 30, y - Game.cursor);
    	}
    	else
    	{
    		Game.textPanel.draw(g, 30, y);
    	}
    }
    
    private static void incrementPending(int cardId)
    {
        pendingAction++;
    }

    private static void addPendingValue(int amount)
    {
        pendingTotal += amount;
    }

    public static void flushPending()
    {
    	pendingAction--;
        if(pendingAction <= 0)
        {
            lastPendingTotal = pendingTotal;
            pendingTotal = 0;
            hasPending = 1;
            pendingAction = 0;
            if(lastPendingTotal <= 0)
            {
                hasPending = 0;
                return;
            }
            if(buffs[0] > 0)
            {
                SpriteTables.current.energy += (lastPendingTotal * buffs[0]) / 100;
                if(SpriteTables.current.energy > SpriteTables.current.maxEnergy)
                    SpriteTables.current.energy = SpriteTables.current.maxEnergy;
            }
        }
    }
	
	public static BackgroundScroller bulletTypes;
	private static int flashTimer = -1;
	private static int maxLeft = -1;
    public static short[] buffs = new short[9];
    private static int pendingAction = 0;
    private static int pendingTotal = 0;
    private static int lastPendingTotal = 0;
    private static int hasPending = 0;

	private static byte flags = 0;
    
    public static byte limit = (byte)(100-1);
    public static short attackPhase = 0;
    public static int difficulty = 1;
	public static int score = 0;

	public static byte level;
	private static boolean paused = false;
	public static boolean paused2 = false;

	public static byte chapter = -1;
	
	public static byte[] tileBuffer;
	
	public static short timer = 0;
	
	private static int commanderIcon = -1;

	private static int chargeFill = -1;
	private static int buttonIcon = -1;
	private static int iconTex12 = -1;
	private static int buttonOverlay = -1;
	private static int frameIcon = -1;
	
	
	protected int delay;
	  
	 
	private int activeCount;
	private int[] activeIndices;
	public byte bulletEnergy;
	 
	 
	private int activeEffect;
	private int cutsceneLength;
	Level world;
}
