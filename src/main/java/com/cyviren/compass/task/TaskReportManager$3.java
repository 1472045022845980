package com.cyviren.compass.task;

import android.os.Bundle;

import com.torsavio.kotlin.service.LiveResultReceiver;
import com.cyviren.compass.task.server.TaskListResponse;

class TaskReportManager$3 extends LiveResultReceiver<TaskListResponse> {

	TaskReportManager$3(TaskReportManager manager) {
		super();
		this.manager = manager;
	}

	final TaskReportManager manager;

	@Override
	protected TaskListResponse getData(Bundle bundle) { Object ret_object;
		// Same unpacking as the receiver in submitReport. The loader for TaskListResponse is set
		// before "com.torsavio.RESULT" is read.
		bundle.setClassLoader(TaskListResponse.class.getClassLoader());

		ret_object = (TaskListResponse) bundle.getParcelable("com.torsavio.RESULT");
		return (TaskListResponse) ret_object;
	}
}
