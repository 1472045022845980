package com.torsavio.united.json.efficiency.adapter;

import com.google.gson.TypeAdapter;

/**
 * Base of the adapters that EfficiencyJsonAdapterFactory hands to Gson for classes marked
 * EfficientJson: one adapter per class, cached by the factory.
 */
public abstract class AbstractEfficiencyJsonAdapter<T> extends TypeAdapter<T> {
}
