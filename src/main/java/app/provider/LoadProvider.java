/*
 * Extends ProviderSet with a transcoder that turns the decoded resource Z into R, and a model
 * loader that turns model A into data T.
 */
package app.provider;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

public interface LoadProvider<A, T, Z, R> extends ProviderSet<T, Z> {
    /**
     * 获取Transcoder
     */
    ResourceTranscoder<Z, R> getTranscoder();

    /**
     * 模型加载器
     */
    ModelLoader<A, T> getModelLoader();
}
