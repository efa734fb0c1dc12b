/* Stand-in for the maker's GL filter objects, which are not rebuilt: ImageDisplay draws its screen blend. */
package com.makeupstudio.effects.gpuimage;

public class GPUImageScreenBlendFilter extends GPUImageTwoInputFilter {
}
