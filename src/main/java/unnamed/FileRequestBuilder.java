package unnamed;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.InputStream;

/**
 * Builder that can also fetch the model into a File target using the same stream loader.
 */
public class FileRequestBuilder<ModelType> extends ModelRequestBuilder<ModelType> {
    private final ModelLoader<ModelType, InputStream> dataLoader;
    private final ModelLoader<ModelType, ParcelFileDescriptor> fileDescriptorLoader;

    private final RequestManager.RequestFactory loaderFactory;

    @SuppressWarnings("unchecked")
    private static <A, Z, R> StreamModelProvider<A, StreamResource, Z, R> buildProvider(
            ProviderRegistry providerRegistry, ModelLoader<A, InputStream> dataLoader,
            ModelLoader<A, ParcelFileDescriptor> fileDescriptorLoader, Class<Z> resourceClass,
            Class<R> transcodeClass,
            ResourceTranscoder<Z, R> transcoder) {
        // With neither loader there is no provider, and the base builder gets null.
        if (dataLoader == null && fileDescriptorLoader == null) {
            return null;
        }
        if (transcoder == null) {
            // A null transcoder is built from resource and transcode classes; the constructor
            // always passes null.
            transcoder = providerRegistry.buildTranscoder(resourceClass, transcodeClass);
        }
        EncoderRegistry encoderRegistry = providerRegistry.buildEncoderRegistry(StreamResource.class, resourceClass);
        // Fetcher tries the stream loader and the file descriptor loader.
        StreamFileDescriptorLoader resourceFetcher = new StreamFileDescriptorLoader<>(dataLoader, fileDescriptorLoader);
        return new StreamModelProvider<A, StreamResource, Z, R>(resourceFetcher, transcoder, encoderRegistry);
    }

    FileRequestBuilder(Class<ModelType> dataClass, ModelLoader<ModelType, InputStream> streamModelLoader,
                       ModelLoader<ModelType, ParcelFileDescriptor> fileDescriptorModelLoader, Context context,
                       ProviderRegistry providerRegistry, Lifecycle lifecycle, RequestTracker requestTracker, RequestManager.RequestFactory loaderFactory) {
        super(context, dataClass,
                buildProvider(providerRegistry, streamModelLoader,
                        fileDescriptorModelLoader, GifDrawable.class, DrawableResource.class, null),
                providerRegistry, lifecycle, requestTracker);
        dataLoader = streamModelLoader;
        fileDescriptorLoader = fileDescriptorModelLoader;
        this.loaderFactory = loaderFactory;
    }

    public <Y extends Target<File>> Y intoTarget(Y target) {
        return buildFileRequest().intoTarget(target);
    }

    private FileDownloadRequestBuilder<ModelType, InputStream, File> buildFileRequest() {
        // Download builder copies this builder's settings and is passed through loaderFactory
        // before use.
        return loaderFactory.apply(new FileDownloadRequestBuilder<ModelType, InputStream, File>(File.class, this, dataLoader, InputStream.class, File.class, loaderFactory));
    }
}
