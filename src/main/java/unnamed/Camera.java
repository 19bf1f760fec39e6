/*
 * Keeps a scroll position for a Level in one of two modes: centred on one of the level's objects
 * and clamped to the level's pixel size, or gliding toward a fixed target at a set speed.
 * clampToFocus must run first, because it computes the bounds that focusOn and step's follow
 * branch clamp against; before that every bound is zero. step is called repeatedly, and in follow
 * mode it also records the focused object's direction of travel in moveFlags. The first two
 * viewport slots mirror the current position; the last two hold 240 and 320.
 */
package unnamed;

public final class Camera {
    private Level host;
    private int focusIndex;
    private int clampedX;
    private int clampedY;
    private int lastState;
    private int moveFlags;
    public int posX;
    public int posY;
    public int targetX;
    public int targetY;
    public int speed;
    public int arrivalStepId;
    private int[] viewport;
    private int maxX;
    private int maxY;
    private int minX;
    private int minY;
    public static int viewHeight;

    public Camera(Level host) {
        // -10000 marks that no target is set, which makes step follow the focused object.
        this.targetX = -10000;
        this.targetY = 0;
        this.speed = 1;
        // -1 means no step is triggered on arrival.
        this.arrivalStepId = -1;
        this.host = host;
        this.clampedX = -1;
        this.clampedY = -1;
        this.lastState = -1;
        this.viewport = new int[4];
        this.viewport[2] = 240;
        this.viewport[3] = 320;
        viewHeight = 290;
        this.focusIndex = -1;
    }

    // Recomputes the scroll bounds from the level size and centres on the selected object.
    public final void clampToFocus() {
        this.lastState = -1;

        // The body runs exactly once: lastState starts at -1, the body sets it to 5, and the
        // update copies clampedY into posY before the loop test ends the loop.
        for (this.focusIndex = this.host.selectedIndex; 5 != this.lastState; this.posY = this.clampedY) {
            this.lastState = 5;
            // A level at least 240 pixels wide lets x range from 0 to width - 240. A narrower one
            // pins x at half the negative slack so the level sits centred; for example, a
            // 200-pixel level gives (200 - 240) >> 1 = -20.
            if (Level.mapWidth << this.host.shiftX >= 240) {
                this.minX = 0;
                this.maxX = (Level.mapWidth << this.host.shiftX) - 240;
            } else {
                this.minX = (Level.mapWidth << this.host.shiftX) - 240 >> 1;
                this.maxX = this.minX;
            }

            if (this.host.mapHeight << this.host.shiftY >= viewHeight) {
                this.minY = 0;
                this.maxY = (this.host.mapHeight << this.host.shiftY) - viewHeight;
            } else {
                this.minY = (this.host.mapHeight << this.host.shiftY) - viewHeight >> 1;
                this.maxY = this.minY;
            }

            // Subtracting 120 and 160 centres the object, and the result is then clamped. In a
            // 640-wide level (maxX 400), an object at x 50 gives 50 - 120 = -70, which clamps to
            // 0.
            this.clampedX = Math.min(Math.max(this.host.objects[this.focusIndex].x - 120, this.minX), this.maxX);
            this.clampedY = Math.min(Math.max(this.host.objects[this.focusIndex].y - 160, this.minY), this.maxY);
            this.moveFlags = 0;
            this.posX = this.clampedX;
            this.posY = this.clampedY;
            this.viewport[0] = this.posX;
            this.viewport[1] = this.posY;
        }

    }

    /**
     * Reuses the bounds from the last clampToFocus call and does not recompute them, so a change
     * in level size needs clampToFocus again.
     */
    public final void focusOn(int index) {
        this.focusIndex = index;
        this.clampedX = Math.min(Math.max(this.host.objects[this.focusIndex].x - 120, this.minX), this.maxX);
        this.clampedY = Math.min(Math.max(this.host.objects[this.focusIndex].y - 160, this.minY), this.maxY);
        this.moveFlags = 0;
        this.posX = this.clampedX;
        this.posY = this.clampedY;
        this.viewport[0] = this.posX;
        this.viewport[1] = this.posY;
    }

    public final void step() {
        if (this.targetX != -10000) {
            // Each axis moves by speed per call and snaps to the target once it is within speed of
            // it. For example, posX 10 moving toward 15 at speed 4 goes 10, 14, 15.
            if (this.posX < this.targetX - this.speed) {
                this.posX += this.speed;
            } else if (this.posX > this.targetX + this.speed) {
                this.posX -= this.speed;
            } else {
                this.posX = this.targetX;
            }

            if (this.posY < this.targetY - this.speed) {
                this.posY += this.speed;
            } else if (this.posY > this.targetY + this.speed) {
                this.posY -= this.speed;
            } else {
                this.posY = this.targetY;
            }

            if (this.posX == this.targetX && this.posY == this.targetY) {
                // Arriving with id 4 also clears the target, so later calls follow the focus
                // again. A positive id is triggered once and then reset so it does not fire again;
                // an id of 0 is never triggered.
                if (this.arrivalStepId == 4) {
                    this.targetX = -10000;
                }

                if (this.arrivalStepId > 0) {
                    Audio.trigger(this.arrivalStepId);
                    this.arrivalStepId = -1;
                }
            }
        } else {
            this.posX = Math.min(Math.max(this.host.objects[this.focusIndex].x - 120, this.minX), this.maxX);
            this.posY = Math.min(Math.max(this.host.objects[this.focusIndex].y - 160, this.minY), this.maxY);
            // Direction flags change only while the position lies strictly between the bounds, so
            // they keep their last value while the view is pinned to an edge.
            if (this.posX != this.minX && this.posX != this.maxX) {
                if (this.host.objects[this.focusIndex].x > this.host.objects[this.focusIndex].targetX) {
                    // Moving one way clears bits 0 and 1 and then sets bit 0; moving the other way
                    // sets both bits; standing still clears both. The vertical check below then
                    // sets or clears bit 1 on its own.
                    this.moveFlags = this.moveFlags & -4 | 1;
                } else if (this.host.objects[this.focusIndex].x < this.host.objects[this.focusIndex].targetX) {
                    this.moveFlags = this.moveFlags & -2 | 3;
                } else {
                    this.moveFlags = this.moveFlags & -2 & -4;
                }
            }

            if (this.posY != this.minY && this.posY != this.maxY) {
                if (this.host.objects[this.focusIndex].y > this.host.objects[this.focusIndex].targetY) {
                    this.moveFlags |= 2;
                } else if (this.host.objects[this.focusIndex].y < this.host.objects[this.focusIndex].targetY) {
                    this.moveFlags &= -3;
                } else {
                    this.moveFlags &= -3;
                }
            }

            if (this.viewport[0] == this.posX && this.viewport[1] == this.posY) {
                return;
            }
        }

        this.viewport[0] = this.posX;
        this.viewport[1] = this.posY;
    }

}
