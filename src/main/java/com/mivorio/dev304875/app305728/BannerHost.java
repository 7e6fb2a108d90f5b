package com.mivorio.dev304875.app305728;

/**
 * The page a SlideInBanner is shown on.
 */
interface BannerHost
{
}
