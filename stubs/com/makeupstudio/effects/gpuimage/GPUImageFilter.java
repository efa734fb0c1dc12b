/* Stand-in for the maker's GL filter objects, which are not rebuilt: a plain filter draws the photo as it is. */
package com.makeupstudio.effects.gpuimage;

public class GPUImageFilter {
}
