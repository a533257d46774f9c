package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Builder whose resource and transcode types match, used to turn a model into a downloaded File.
 */
public class FileDownloadRequestBuilder<ModelType, DataType, ResourceType> extends GenericRequestBuilder<ModelType, DataType, ResourceType, ResourceType> {
    private final ModelLoader<ModelType, DataType> modelLoader;
    private final Class<DataType> dataClass;
    private final Class<ResourceType> resourceClass;
    private final RequestManager.RequestFactory factory;

    @SuppressWarnings("unchecked")
    private static <A, T, Z, R> DataLoadProvider<A, T, Z, R> buildProvider(
            ProviderRegistry providerRegistry, ModelLoader<A, T> modelLoader,
            Class<T> dataClass, Class<Z> resourceClass, ResourceTranscoder<Z, R> transcoder) {
        EncoderRegistry encoderRegistry = providerRegistry.buildEncoderRegistry(dataClass, resourceClass);
        return new StreamModelProvider<A, T, Z, R>(modelLoader, transcoder, encoderRegistry);
    }

    FileDownloadRequestBuilder(Class<ResourceType> transcodeClass, GenericRequestBuilder<ModelType, ?, ?, ?> other,
                               ModelLoader<ModelType, DataType> streamModelLoader, Class<DataType> streamDataClass,
                               Class<ResourceType> resourceClass, RequestManager.RequestFactory loaderFactory) {
        // Copies settings from other and reuses its provider registry.
        super(buildProvider(other.providerRegistry, streamModelLoader, streamDataClass, resourceClass,
                TranscoderFactory.get()), transcodeClass, other);
        this.modelLoader = streamModelLoader;
        dataClass = streamDataClass;
        this.resourceClass = resourceClass;
        this.factory = loaderFactory;
    }

    FileDownloadRequestBuilder(Context context, ProviderRegistry providerRegistry,
                               Class<ModelType> modelClass, ModelLoader<ModelType, DataType> streamModelLoader,
                               Class<DataType> dataClass, Class<ResourceType> resourceClass, Lifecycle lifecycle,
                               RequestTracker requestTracker, RequestManager.RequestFactory loaderFactory) {
        // Standalone form, with its own context, lifecycle and tracker.
        super(context, modelClass,
                buildProvider(providerRegistry, streamModelLoader, dataClass, resourceClass,
                        TranscoderFactory.get()),
                resourceClass, providerRegistry, lifecycle, requestTracker);
        modelLoader = streamModelLoader;
        this.dataClass = dataClass;
        this.resourceClass = resourceClass;
        factory = loaderFactory;
    }

    public <Y extends Target<File>> Y intoTarget(Y target) {
        return buildDownloadRequest().into(target);
    }

    private GenericRequestBuilder<ModelType, DataType, File, File> buildDownloadRequest() {
        // Encoders map data straight to File, so the stored source becomes the result.
        ResourceTranscoder transcoder = TranscoderFactory.get();
        EncoderRegistry encoderRegistry = providerRegistry.buildEncoderRegistry(dataClass, File.class);
        StreamModelProvider<ModelType, DataType, File, File> streamModelProvider = new StreamModelProvider<ModelType, DataType, File, File>(modelLoader, transcoder, encoderRegistry);
        return factory.apply(new GenericRequestBuilder<ModelType, DataType, File, File>(streamModelProvider, File.class, this))
                .priority(Priority.LOW)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .skipMemoryCache(true);
    }
}
