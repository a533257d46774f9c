package unnamed;

/**
 * What a feature page is shown with in the floating chat.
 */
public class FeatureData {
}
