package shared.app.mvp.view;

/**
 * View of MainSquarePresenter (the square tab host).
 */
public interface MainSquareView {

    void showLoading();

    void hideLoading();
}
