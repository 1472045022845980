package com.cyviren.compass.task;

import android.os.Bundle;

import com.torsavio.kotlin.service.LiveResultReceiver;

import kotlin.Unit;

class TaskReportManager$1 extends LiveResultReceiver<Unit> {

	TaskReportManager$1(TaskReportManager manager) {
		super();
		this.manager = manager;
	}

	final TaskReportManager manager;

	@Override
	protected Unit getData(Bundle bundle) { Object ret_object;
		// Sets the class loader before reading "com.torsavio.RESULT" so that getParcelable can resolve
		// the reply, which is then cast to Unit.
		bundle.setClassLoader(Unit.class.getClassLoader());

		ret_object = (Unit) (Object) bundle.getParcelable("com.torsavio.RESULT");
		return (Unit) ret_object;
	}
}
