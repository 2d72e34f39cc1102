package app.provider;

import bitmap.Encoder;
import bitmap.ResourceDecoder;
import bitmap.SourceEncoder;

import java.io.File;

/**
 * Encoders and decoders for one data type T and one resource type Z.
 */
public interface ProviderSet<T, Z> {
    /**
     * 获取编码器
     */
    SourceEncoder<T> getSourceEncoder();

    /**
     * 获取编码器
     */
    Encoder<Z> getEncoder();

    /**
     * 获取解码器
     */
    ResourceDecoder<T, Z> getSourceDecoder();

    /**
     * 缓存解码器
     */
    ResourceDecoder<File, Z> getCacheDecoder();

}
