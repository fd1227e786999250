/*
 * Models the crop window as four enum constants, each holding one mutable coordinate, so the
 * window's state is shared by every user of the enum. A drag moves one edge through clampEdge,
 * which follows the touch while keeping a minimum gap and snapping to the bounds. adjustEdge
 * recomputes one edge from the other three through AspectRatioUtil, and offset, setCoordinate and
 * snapToRect move an edge directly. isNearBorder, distanceToRect and isCrossingEdge compare edges
 * with a bounds rectangle, and getWidth and getHeight derive the window size from opposite edges.
 */
package com.edmodo.cropper.cropwindow.edge;

import android.graphics.Rect;

import com.edmodo.cropper.util.AspectRatioUtil;

/**
 * The Crop Window has four edges: TOP, BOTTOM, LEFT, RIGHT. However, on an
 * image, the edge positions represent the boundaries or handles on which the
 * user would grab to modify them.
 * <p>
 * There are four types of handles: TOP, BOTTOM, LEFT, and RIGHT.
 */
public enum CropEdge
{
    LEFT,
    TOP,
    RIGHT,
    BOTTOM;

    /**
     * Enum constants are singletons, so this value is global per edge; it is 0 until something
     * sets it.
     */
    private float coordinate;

    /**
     * True when the edge is less than touchRange inside the matching side of bounds. An edge lying
     * outside bounds gives a negative distance and also counts as near. Example: LEFT at 112 with
     * bounds.left 100 and range 20 gives 12 < 20, so true.
     */
    public boolean isNearBorder(Rect bounds, float touchRange)
    {
        boolean nearBorder = false;

        switch(this) {
            case LEFT:
                if(this.coordinate - (float)bounds.left < touchRange) {
                    nearBorder = true;
                } else {
                    nearBorder = false;
                }
                break;
            case TOP:
                if(this.coordinate - (float)bounds.top < touchRange) {
                    nearBorder = true;
                } else {
                    nearBorder = false;
                }
                break;
            case RIGHT:
                if((float)bounds.right - this.coordinate < touchRange) {
                    nearBorder = true;
                } else {
                    nearBorder = false;
                }
                break;
            case BOTTOM:
                if((float)bounds.bottom - this.coordinate < touchRange) {
                    nearBorder = true;
                } else {
                    nearBorder = false;
                }
                break;
            default:
                break;
        }

        return nearBorder;
    }

    /**
     * Reads all four coordinates first, then overwrites only this edge with what AspectRatioUtil
     * computes from the other three and touchOffset. The other three edges must already be in
     * place, and this edge's old value plays no part.
     */
    public void adjustEdge(float touchOffset) {
        float left = LEFT.getCoordinate();
        float top = TOP.getCoordinate();
        float right = RIGHT.getCoordinate();
        float bottom = BOTTOM.getCoordinate();
        switch(this) {
            case LEFT:
                this.coordinate = AspectRatioUtil.calculateLeft(top, right, bottom, touchOffset);
                break;
            case TOP:
                this.coordinate = AspectRatioUtil.calculateTop(left, right, bottom, touchOffset);
                break;
            case RIGHT:
                this.coordinate = AspectRatioUtil.calculateRight(left, top, bottom, touchOffset);
                break;
            case BOTTOM:
                this.coordinate = AspectRatioUtil.calculateBottom(left, top, right, touchOffset);
                break;
            default:
                break;
        }

    }

    /**
     * LEFT and RIGHT use x, and TOP and BOTTOM use y; the other coordinate is ignored.
     */
    public void clampEdge(float x, float y, Rect bounds, float minWidth, float minHeight) {
        switch(this) {
            case LEFT:
                this.coordinate = clampLeft(x, bounds, minWidth, minHeight);
                break;
            case TOP:
                this.coordinate = clampTop(y, bounds, minWidth, minHeight);
                break;
            case RIGHT:
                this.coordinate = clampRight(x, bounds, minWidth, minHeight);
                break;
            case BOTTOM:
                this.coordinate = clampBottom(y, bounds, minWidth, minHeight);
                break;
            default:
                break;
        }

    }

    public float getCoordinate() {
        return this.coordinate;
    }

    /**
     * Plain difference with no ordering enforced, so it goes negative if TOP lies below BOTTOM;
     * getWidth behaves the same way.
     */
    public static float getHeight() {
        return BOTTOM.getCoordinate() - TOP.getCoordinate();
    }

    public static float getWidth() {
        return RIGHT.getCoordinate() - LEFT.getCoordinate();
    }

    /**
     * Tests whether snapping the adjacent edge to boundar, and then recomputing this edge for
     * targetAspectRatio, would put the window outside boundar. offset is that edge's snap
     * distance, and the edge opposite it is moved by subtracting offset. This edge is recomputed
     * through AspectRatioUtil, and the resulting rectangle goes to isOutOfBounds. Example: TOP at
     * 50 with boundar.top 40 gives offset −10, so BOTTOM at 300 is tested at 310.
     */
    public boolean isCrossingEdge(CropEdge edge, Rect boundar, float targetAspectRatio) {
        float offset = edge.distanceToRect(boundar);
        float edgeBound;
        float shiftedEdge;
        float fixedEdge;
        switch(this) {
            case LEFT:
                if(edge.equals(TOP)) {
                    edgeBound = (float)boundar.top;
                    shiftedEdge = BOTTOM.getCoordinate() - offset;
                    fixedEdge = RIGHT.getCoordinate();
                    return this.isOutOfBounds(edgeBound, AspectRatioUtil.calculateLeft(edgeBound, fixedEdge, shiftedEdge, targetAspectRatio), shiftedEdge, fixedEdge, boundar);
                }

                if(edge.equals(BOTTOM)) {
                    edgeBound = (float)boundar.bottom;
                    shiftedEdge = TOP.getCoordinate() - offset;
                    fixedEdge = RIGHT.getCoordinate();
                    return this.isOutOfBounds(shiftedEdge, AspectRatioUtil.calculateLeft(shiftedEdge, fixedEdge, edgeBound, targetAspectRatio), edgeBound, fixedEdge, boundar);
                }
                break;
            case TOP:
                if(edge.equals(LEFT)) {
                    edgeBound = (float)boundar.left;
                    shiftedEdge = RIGHT.getCoordinate() - offset;
                    fixedEdge = BOTTOM.getCoordinate();
                    return this.isOutOfBounds(AspectRatioUtil.calculateTop(edgeBound, shiftedEdge, fixedEdge, targetAspectRatio), edgeBound, fixedEdge, shiftedEdge, boundar);
                }

                if(edge.equals(RIGHT)) {
                    edgeBound = (float)boundar.right;
                    shiftedEdge = LEFT.getCoordinate() - offset;
                    fixedEdge = BOTTOM.getCoordinate();
                    return this.isOutOfBounds(AspectRatioUtil.calculateTop(shiftedEdge, edgeBound, fixedEdge, targetAspectRatio), shiftedEdge, fixedEdge, edgeBound, boundar);
                }
                break;
            case RIGHT:
                if(edge.equals(TOP)) {
                    edgeBound = (float)boundar.top;
                    shiftedEdge = BOTTOM.getCoordinate() - offset;
                    fixedEdge = LEFT.getCoordinate();
                    return this.isOutOfBounds(edgeBound, fixedEdge, shiftedEdge, AspectRatioUtil.calculateRight(fixedEdge, edgeBound, shiftedEdge, targetAspectRatio), boundar);
                }

                if(edge.equals(BOTTOM)) {
                    edgeBound = (float)boundar.bottom;
                    shiftedEdge = TOP.getCoordinate() - offset;
                    fixedEdge = LEFT.getCoordinate();
                    return this.isOutOfBounds(shiftedEdge, fixedEdge, edgeBound, AspectRatioUtil.calculateRight(fixedEdge, shiftedEdge, edgeBound, targetAspectRatio), boundar);
                }
                break;
            case BOTTOM:
                if(edge.equals(LEFT)) {
                    edgeBound = (float)boundar.left;
                    shiftedEdge = RIGHT.getCoordinate() - offset;
                    fixedEdge = TOP.getCoordinate();
                    return this.isOutOfBounds(fixedEdge, edgeBound, AspectRatioUtil.calculateBottom(edgeBound, fixedEdge, shiftedEdge, targetAspectRatio), shiftedEdge, boundar);
                }

                if(edge.equals(RIGHT)) {
                    edgeBound = (float)boundar.right;
                    shiftedEdge = LEFT.getCoordinate() - offset;
                    fixedEdge = TOP.getCoordinate();
                    return this.isOutOfBounds(fixedEdge, shiftedEdge, AspectRatioUtil.calculateBottom(shiftedEdge, fixedEdge, edgeBound, targetAspectRatio), edgeBound, boundar);
                }
                break;
            default:
                break;
        }

        // Any pairing not handled above, such as LEFT with RIGHT or an edge with itself, is
        // reported as crossing.
        return true;
    }

    /**
     * Arguments are in the order top, left, bottom, right; returns true if any side lies past the
     * matching side of boundar.
     */
    private boolean isOutOfBounds(float top, float left, float bottom, float right, Rect boundar) {
        return top < (float)boundar.top || left < (float)boundar.left || bottom > (float)boundar.bottom || right > (float)boundar.right;
    }

    /**
     * Positive distance moves the edge right or down, in Rect's screen coordinates.
     */
    public void offset(float distance) {
        this.coordinate += distance;
    }

    public void setCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }

    /**
     * Signed distance from this edge to the same side of rect, computed as rect side minus
     * coordinate. Example: RIGHT at 280 with rect.right 300 returns 20.
     */
    public float distanceToRect(Rect rect) {
        float coord = this.coordinate;
        switch(this) {
            case LEFT:
                coord = (float)rect.left;
                break;
            case TOP:
                coord = (float)rect.top;
                break;
            case RIGHT:
                coord = (float)rect.right;
                break;
            case BOTTOM:
                coord = (float)rect.bottom;
                break;
            default:
                break;
        }

        return coord - this.coordinate;
    }

    /**
     * Moves the edge onto the same side of rect and returns how far it moved. Example: TOP at 35
     * with rect.top 40 returns 5.
     */
    public float snapToRect(Rect rect) {
        float oldCoord = this.coordinate;
        switch(this) {
            case LEFT:
                this.coordinate = (float)rect.left;
                break;
            case TOP:
                this.coordinate = (float)rect.top;
                break;
            case RIGHT:
                this.coordinate = (float)rect.right;
                break;
            case BOTTOM:
                this.coordinate = (float)rect.bottom;
                break;
            default:
                break;
        }

        return this.coordinate - oldCoord;
    }

    /**
     * minWidth acts as the snap distance here: a top less than minWidth below bounds.top snaps to
     * bounds.top. Otherwise the top may not come within 40 of BOTTOM. It also may not get so close
     * that (bottom − top) × minHeight is 40 or less, which caps it at bottom − 40 / minHeight.
     * Example: with bounds.top 0, minWidth 10, BOTTOM 300 and minHeight 1, top 5 becomes 0 and top
     * 280 becomes 260.
     */
    private static float clampTop(float top, Rect bounds, float minWidth, float minHeight) {
        float newTop;
        float boundsTop = (float)bounds.top;
        if(top - boundsTop < minWidth) {
            newTop = boundsTop;
        } else {
            float bottom = BOTTOM.getCoordinate();
            float distanceCap = top >= bottom - 40.0F ? bottom - 40.0F : Float.POSITIVE_INFINITY;
            float ratioCap = (bottom - top) * minHeight <= 40.0F ? bottom - 40.0F / minHeight : Float.POSITIVE_INFINITY;
            newTop = Math.min(top, Math.min(distanceCap, ratioCap));
        }

        return newTop;
    }

    /**
     * Mirror of clampTop for the right edge, pushing outward with max. Note that the ratio test
     * divides by minHeight and the cap is left + minHeight × 40. Example: with bounds.right 400,
     * minWidth 10, LEFT 100 and minHeight 1, right 395 becomes 400 and right 120 becomes 140.
     */
    private static float clampRight(float right, Rect bounds, float minWidth, float minHeight) {
        float newRight;
        float boundsRight = (float)bounds.right;
        if(boundsRight - right < minWidth) {
            newRight = boundsRight;
        } else {
            float left = LEFT.getCoordinate();
            float distanceCap = right <= left + 40.0F ? left + 40.0F : Float.NEGATIVE_INFINITY;
            float ratioCap = (right - left) / minHeight <= 40.0F ? left + minHeight * 40.0F : Float.NEGATIVE_INFINITY;
            newRight = Math.max(right, Math.max(distanceCap, ratioCap));
        }

        return newRight;
    }

    /**
     * Mirror of clampTop measured from TOP, with max so the bottom is pushed down. Example: with
     * TOP 100 and minHeight 1, bottom 120 becomes 140.
     */
    private static float clampBottom(float bottom, Rect bounds, float minWidth, float minHeight) {
        float newBottom;
        float boundsBottom = (float)bounds.bottom;
        if(boundsBottom - bottom < minWidth) {
            newBottom = boundsBottom;
        } else {
            float top = TOP.getCoordinate();
            float distanceCap = bottom <= top + 40.0F ? top + 40.0F : Float.NEGATIVE_INFINITY;
            float ratioCap = (bottom - top) * minHeight <= 40.0F ? top + 40.0F / minHeight : Float.NEGATIVE_INFINITY;
            newBottom = Math.max(bottom, Math.max(ratioCap, distanceCap));
        }

        return newBottom;
    }

    /**
     * Mirror of clampRight measured from RIGHT, with min so the left is pushed left. Example: with
     * RIGHT 300 and minHeight 1, left 290 becomes 260.
     */
    private static float clampLeft(float left, Rect bounds, float minWidth, float minHeight) {
        float newLeft;
        float boundsLeft = (float)bounds.left;
        if(left - boundsLeft < minWidth) {
            newLeft = boundsLeft;
        } else {
            float right = RIGHT.getCoordinate();
            float distanceCap = left >= right - 40.0F ? right - 40.0F : Float.POSITIVE_INFINITY;
            float ratioCap = (right - left) / minHeight <= 40.0F ? right - minHeight * 40.0F : Float.POSITIVE_INFINITY;
            newLeft = Math.min(left, Math.min(distanceCap, ratioCap));
        }

        return newLeft;
    }
}
