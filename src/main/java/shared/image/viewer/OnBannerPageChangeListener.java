package shared.image.viewer;

/**
 * Page changes in the image viewer. The default does nothing.
 */
public class OnBannerPageChangeListener {

    public void onPageSelected(int position) {
    }
}
