package it.taldalor.utility.carousel;

/**
 * Start and end of a touch on the Carousel.
 */
public interface ICarousel {

    void actionDown();

    void actionUp();
}
