package su.priritia.linguacloud.game;

/**
 * Контроллер на свайп изучаемых карточек
 */
public abstract class LearnCardSwipeController {

    private float currentX;
    private float startX;
    private int cardWidth;

    /**
     * @param cardWidth активная ширина карты
     */
    public LearnCardSwipeController(int cardWidth) {
        this.cardWidth = cardWidth;
    }

    /**
     * Вызывается при нажатии
     *
     * @param x координатa Х
     */
    public void touchActionDown(float x) {
        startX = x;
    }

    /**
     * Вызывается после нажатия и при перемещении
     *
     * @param x координатa Х
     */
    public void touchActionMove(float x) {
        currentX = x;
        setCurrentMoveOffset();
    }

    /**
     * Вызывается при отпускании кнопки
     *
     * @param x координатa Х
     */
    public void touchActionUp(float x) {
        currentX = x;

        // учитываем только сдвиг влево
        int progressX = (int) (startX - currentX);
        if(progressX < 0) progressX = 0;

        // если больше 20% ширины карты
        if (progressX > cardWidth / 5) {
            toFinishState(progressX);
        } else {
            toStartState(progressX);
        }
    }

    private void setCurrentMoveOffset() {
        // Moving right of the press point resets the card instead of showing a negative progress.
        if (currentX > startX) {
            setStartState();
        } else {
            int progressX = (int) (startX - currentX);
            {
                // ставим анимацию в конкретную позицию
                float progress = (float) progressX / (float) cardWidth;
                setProgressState(progressX, progress);
            }
        }
    }

    /**
     * Устанавливаем в стартовое положение. Вызывается, когда палец
     * сдвинулся вправо от точки нажатия
     */
    public abstract void setStartState();

    /**
     * Переводим в конечное положение. Вызывается при отпускании, когда
     * карту сдвинули больше чем на пятую часть ширины
     */
    public abstract void toFinishState(int px);

    /**
     * Переводим в стартовое положение. Вызывается при отпускании, когда
     * карту сдвинули не больше чем на пятую часть ширины
     */
    public abstract void toStartState(int px);

    /**
     * Устанавливаем графический прогресс на позиции
     * @param px сдвиг в пикселях
     * @param progress доля сдвига от ширины карты
     */
    public abstract void setProgressState(int px, float progress);
}
