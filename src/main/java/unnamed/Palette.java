package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Palette {
    public static int highlight = 0xFFFF00;
    public static int warning = 0xFF3030;
    public int active;
    public int kind;
    public int mode;
    public int x;
    public int y;
    private Level host;
    private Sprite sprite;
    private int value;
    private String text;
    private int colour;

    public Palette(Level host) {
        this.host = host;
        this.sprite = new Sprite((short) -1);
        this.sprite.attach(host.animations);
    }

    public final void spawn(int unit, int value, int crit) {
        this.kind = 0;
        this.mode = crit;
        this.value = value;
        this.x = this.host.objects[unit].x;
        this.y = this.host.objects[unit].y - this.host.objects[unit].yOffset - 60;
        this.active = 16;
    }

    public final void spawnText(int unit, String text, int colour) {
        this.kind = 1;
        this.mode = 0;
        this.text = text;
        this.colour = colour;
        this.x = this.host.objects[unit].x;
        this.y = this.host.objects[unit].y - this.host.objects[unit].yOffset - 60;
        this.active = 20;
    }

    public final void spawnSprite(short type, int variant, int x, int y) {
        this.kind = type;
        this.mode = variant;
        this.x = x;
        this.y = y;
        this.sprite.setType(type);
        this.sprite.frameTick = 0;
        this.sprite.frame = 0;
        this.sprite.setAnim(variant);
        this.sprite.state = 2;
        this.active = 1;
    }

    public final void update() {
        if (this.kind >= 160) {
            this.sprite.update();
            if (this.sprite.frameTick == 0) {
                this.active = 0;
            }
        } else {
            this.y -= 2;
            this.active--;
        }
    }

    public final void paint(Graphics g, int camX, int camY) {
        if (this.kind >= 160) {
            this.sprite.x = this.x;
            this.sprite.y = this.y;
            this.sprite.paint(g, camX, camY);
        } else if (this.kind == 1) {
            GraphicsUtil.drawOutlinedText(g, this.text, this.x - camX, this.y - camY, Graphics.HCENTER | Graphics.BOTTOM, this.colour, 0);
        } else {
            int font = this.mode != 0 ? BattleScene.criticalDigits : BattleScene.damageDigits;
            GraphicsUtil.drawImageNumberAligned(g, font, this.value, this.x - camX, this.y - camY,
                ImageBank2.images[font].getWidth() / 10, 0, 0, Graphics.HCENTER | Graphics.BOTTOM);
            g.setClip(0, 0, 240, 320);
        }
    }
}
