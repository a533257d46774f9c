package unnamed;

/**
 * A page content that scrolls horizontally itself; SlidingPageView lets it take horizontal swipes.
 */
public interface HorizontalScrollableView {
}
