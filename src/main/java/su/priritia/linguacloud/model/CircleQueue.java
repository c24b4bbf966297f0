/*
 * Steps an index forward or backward through a fixed range and wraps at either end.
 */
package su.priritia.linguacloud.model;

public class CircleQueue {
    private int[] queue;
    private int currentPosition;

    /**
     * Fills the slots with 0 to size-1 and starts on the first; a size of 0 throws on queue[0].
     */
    public CircleQueue(int size) {
        queue = new int[size];
        for (int i = 0; i < queue.length; i++) {
            queue[i] = i;
        }
        currentPosition = queue[0];
    }

    /**
     * At the last value it wraps to the first, so with size 3 the values run 1, 2, 0, 1 from the
     * start.
     */
    public int getNext() {
        if ((currentPosition == queue[queue.length - 1])) {
            currentPosition = queue[0];
            return currentPosition;
        } else {
            currentPosition = ++currentPosition;
            return currentPosition;
        }
    }

    /**
     * At the first value it wraps to the last, so with size 3 the first call from 0 gives 2.
     */
    public int getPrevious() {
        if ((currentPosition == queue[0])) {
            currentPosition = queue[queue.length - 1];
            return currentPosition;
        } else {
            currentPosition = --currentPosition;
            return currentPosition;
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Shifts the stored values to number through number+size-1 but leaves currentPosition
     * unchanged.
     */
    public void startsWith(int number) {
        for (int i = 0; i < queue.length; i++) {
            queue[i] = i + number;
        }
    }
}
