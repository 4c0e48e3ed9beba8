/*
 * Empty generic type parameterised by an input and an output type.
 */
package com.dravelor.recorder.converter;

public interface Converter<I, O> {
}
