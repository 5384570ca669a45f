package com.dorvolio.presenters.viewinface;

/**
 * Defines a marker interface for MVP model, through which a presenter updates its view.
 */
public interface MvpView {
}
