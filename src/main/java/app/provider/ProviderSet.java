/*
 * Groups the encoders and decoders for one data type T and resource type Z, including a decoder
 * that reads Z back from a cached File.
 */
package app.provider;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.ResourceEncoder;

import java.io.File;

public interface ProviderSet<T, Z> {
    /**
     * 获取编码器
     */
    Encoder<T> getSourceEncoder();

    /**
     * 获取编码器
     */
    ResourceEncoder<Z> getEncoder();

    /**
     * 获取解码器
     */
    ResourceDecoder<T, Z> getSourceDecoder();

    /**
     * 缓存解码器
     */
    ResourceDecoder<File, Z> getCacheDecoder();

}
