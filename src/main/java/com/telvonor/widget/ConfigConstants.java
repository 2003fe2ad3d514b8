package com.telvonor.widget;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * Fresco settings, handed to Fresco.initialize by StartActivity.
 */
public class ConfigConstants {

	/**
	 * Image pipeline on Java heap buffers with Fresco's native code off: it needs no native
	 * libraries.
	 */
	public static ImagePipelineConfig getImagePipelineConfig(Context context) {
		ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context)
				.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
		builder.experiment().setNativeCodeDisabled(true);
		return builder.build();
	}
}
