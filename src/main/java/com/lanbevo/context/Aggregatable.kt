package com.lanbevo.context

interface Aggregatable
