package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Request builder whose resource is GifDrawable, transcoded to DrawableResource, with cross-fade
 * on by default.
 */
@SuppressWarnings({"unchecked", "deprecation", "UnusedDeclaration"})
public class ModelRequestBuilder<ModelType> extends GenericRequestBuilder<ModelType, StreamResource, GifDrawable, DrawableResource> {

    ModelRequestBuilder(Context context, Class<ModelType> modelClass,
                                   DataLoadProvider<ModelType, StreamResource, GifDrawable, DrawableResource> streamModelLoader,
                                   ProviderRegistry providerFactory, Lifecycle lifecycle, RequestTracker requestTracker) {
        super(context, modelClass, streamModelLoader, DrawableResource.class, providerFactory,
                lifecycle, requestTracker);
        // Applied at construction, so every new builder cross-fades until options are reset.
        useCrossFade();
    }

    // Base-class entry points forward to the typed setters below
    @Override
    public GenericRequestBuilder placeholder(int placeholderId) {
        // Each typed setter calls super, not the override, so the forwarding never loops back
        // here.
        return setPlaceholder(placeholderId);
    }

    @Override
    public GenericRequestBuilder size(int width, int height) {
        return setSize(width, height);
    }

    @Override
    public GenericRequestBuilder priority(Priority priority) {
        return setPriority(priority);
    }

    @Override
    public GenericRequestBuilder sourceEncoder(SourceEncoder sourceEncoder) {
        return setDiskEncoder(sourceEncoder);
    }

    @Override
    public GenericRequestBuilder decoder(Decoder decoder) {
        return setDecoder(decoder);
    }

    @Override
    public GenericRequestBuilder loadListener(LoadListener listener) {
        return setLoadListener(listener);
    }

    @Override
    public GenericRequestBuilder diskCacheStrategy(DiskCacheStrategy strategy) {
        return setDiskCacheStrategy(strategy);
    }

    @Override
    public GenericRequestBuilder requestListener(RequestListener requestListener) {
        return setRequestListener(requestListener);
    }

    @Override
    public GenericRequestBuilder model(Object model) {
        // Unchecked cast; a model of the wrong type fails only where it is used as ModelType.
        return setModel((ModelType) model);
    }

    @Override
    public GenericRequestBuilder skipMemoryCache(boolean skip) {
        return setSkipMemoryCache(skip);
    }

    @Override
    public GenericRequestBuilder transform(Transformation[] transformations) {
        // Base transform is routed through the GIF path so all transformations share one entry.
        return applyGifTransformations(transformations);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Both clone paths give a typed copy through the base cloneBuilder.
        return copy();
    }

    @Override
    public GenericRequestBuilder cloneBuilder() {
        return copy();
    }

    @Override
    public GenericRequestBuilder reset() {
        return resetOptions();
    }

    public ModelRequestBuilder<ModelType> setLoadListener(LoadListener<StreamResource, GifDrawable> listener) {
        super.loadListener(listener);
        return this;
    }

    public ModelRequestBuilder<ModelType> setPriority(Priority priority) {
        super.priority(priority);
        return this;
    }

    public ModelRequestBuilder<ModelType> applyTransformations(BitmapTransformation... bitmapTransformation) {
        return applyBitmapTransformations(bitmapTransformation);
    }

    public ModelRequestBuilder<ModelType> applyCenterCrop() {
        return applyGifTransformations(providerRegistry.getCenterCropTransformation());
    }

    public ModelRequestBuilder<ModelType> applyFitCenter() {
        return applyGifTransformations(providerRegistry.getFitCenterTransformation());
    }

    public ModelRequestBuilder<ModelType> applyBitmapTransformations(Transformation<Bitmap>... bitmapTransformations) {
        // Each bitmap transformation is wrapped with the bitmap pool so it can apply to GIF
        // drawables; an empty array gives no wrappers.
        TransformationWrapper[] wrappers = new TransformationWrapper[bitmapTransformations.length];
        for (int i = 0; i < bitmapTransformations.length; ++i) {
            wrappers[i] = new TransformationWrapper(providerRegistry.getBitmapPool(), bitmapTransformations[i]);
        }
        return applyGifTransformations(wrappers);
    }

    public ModelRequestBuilder<ModelType> applyGifTransformations(Transformation<GifDrawable>... transformations) {
        super.transform(transformations);
        return this;
    }

    // Final so the call from the constructor cannot reach a subclass override before the subclass
    // is set up.
    public final ModelRequestBuilder<ModelType> useCrossFade() {
        super.setAnimationFactory(new CrossFadeFactory());
        return this;
    }

    public ModelRequestBuilder<ModelType> resetOptions() {
        super.reset();
        return this;
    }

    public ModelRequestBuilder<ModelType> setPlaceholder(int placeholderId) {
        super.placeholder(placeholderId);
        return this;
    }

    public ModelRequestBuilder<ModelType> setRequestListener(
            RequestListener<? super ModelType, DrawableResource> requestListener) {
        super.requestListener(requestListener);
        return this;
    }

    public ModelRequestBuilder<ModelType> setDiskCacheStrategy(DiskCacheStrategy strategy) {
        super.diskCacheStrategy(strategy);
        return this;
    }

    public ModelRequestBuilder<ModelType> setSkipMemoryCache(boolean skip) {
        super.skipMemoryCache(skip);
        return this;
    }

    public ModelRequestBuilder<ModelType> setSize(int width, int height) {
        super.size(width, height);
        return this;
    }

    public ModelRequestBuilder<ModelType> setDiskEncoder(SourceEncoder<StreamResource> sourceEncoder) {
        super.sourceEncoder(sourceEncoder);
        return this;
    }

    public ModelRequestBuilder<ModelType> setDecoder(Decoder decoder) {
        super.decoder(decoder);
        return this;
    }

    public ModelRequestBuilder<ModelType> setModel(ModelType model) {
        super.model(model);
        return this;
    }

    public ModelRequestBuilder<ModelType> copy() {
        return (ModelRequestBuilder<ModelType>) super.cloneBuilder();
    }

    @Override
    public Target<DrawableResource> intoView(ImageView imageView) {
        return super.intoView(imageView);
    }

    @Override
    void applyDefaultFitCenter() {
        applyFitCenter();
    }

    @Override
    void applyDefaultCenterCrop() {
        applyCenterCrop();
    }
}
