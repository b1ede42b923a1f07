package unnamed

internal suspend fun animateScrollPosition(
    owner: SliderOwner,
    x: Float,
    y: Float,
) {
    // The mask on y stops sign extension from overwriting x.
    animateSlider(
        state = owner.sliderState,
        // Both coordinates in one Long: x in the high 32 bits, y in the low 32 bits
        packedValue = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL),
    )
}
