package com.torsavio.united.json.efficiency.adapter;

import com.google.gson.Gson;

/** Builds the adapter of one class; given to EfficiencyJsonAdapterFactory keyed by that class. */
public interface IEfficiencyJsonAdapterCreator {
    <T> AbstractEfficiencyJsonAdapter<T> create(Gson gson);
}
