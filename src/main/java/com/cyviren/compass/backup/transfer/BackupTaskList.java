/*
 * Keeps backup tasks in a list and pairs mutating calls with TaskCounter calls, so the per-state
 * tallies follow the list's membership. Adding a task counts its current state and attaches the
 * counter's shared state listener. Removing a task subtracts its state and detaches the listener.
 * Lookups, searches, toArray, iterator() and subList go straight to the backing list. listIterator
 * wraps the backing iterator so that add, set and remove made through it also update the counter.
 * getFailedCount and getFinishedCount expose two of the tallies as plain ints.
 */
package com.cyviren.compass.backup.transfer;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class BackupTaskList implements List<AbstractBackupTask> {

    /**
     * Backing list. The no-argument constructor wraps a LinkedList in
     * Collections.synchronizedList, so each single call on it is synchronized.
     */
    private List<AbstractBackupTask> tasks;
    /**
     * Holds the per-state tallies and the one listener that is attached to each bound task; it is
     * created per list and never shared.
     */
    private TaskCounter counter;

    public BackupTaskList() {
        this.tasks = Collections.synchronizedList(new LinkedList<AbstractBackupTask>());
        counter = new TaskCounter();
    }

    @Override
    public boolean addAll(int location, Collection<? extends AbstractBackupTask> collection) {
        // The counter is touched only when the backing list reports a change. An index outside
        // 0..size throws from the backing list before any task is bound.
        if (tasks.addAll(location, collection)) {
            counter.bindAll(collection);
            return true;
        }
        return false;
    }

    @Override
    public void add(int location, AbstractBackupTask object) {
        // Insertion runs first, so a bad index throws before the task is counted or given the
        // listener.
        tasks.add(location, object);
        counter.bindTask(object);
    }

    @Override
    public void clear() {
        Iterator<AbstractBackupTask> iterator = tasks.iterator();
        while (iterator.hasNext()) {
            iterator.next();
        }
        // The tallies are zeroed with reset instead of unbinding the tasks one by one.
        tasks.clear();
        counter.reset();
    }

    @Override
    public boolean contains(Object object) {
        return tasks.contains(object);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return tasks.containsAll(collection);
    }

    @Override
    public boolean add(AbstractBackupTask object) {
        if (tasks.add(object)) {
            counter.bindTask(object);
            return true;
        }

        return false;
    }

    public int getFailedCount() {
        // Reads the live atomic counter, so successive calls can differ as bound tasks report
        // state changes.
        return counter.getFailedCount().intValue();
    }

    public int getFinishedCount() {
        return counter.getFinishedCount().intValue();
    }

    @Override
    public AbstractBackupTask get(int location) {
        return tasks.get(location);
    }

    @Override
    public AbstractBackupTask remove(int location) {
        // The removed task's current state is subtracted and its listener detached. An
        // out-of-range index throws before the counter changes.
        AbstractBackupTask task = tasks.remove(location);
        counter.unbindTask(task);
        return task;
    }

    @Override
    public int indexOf(Object object) {
        return tasks.indexOf(object);
    }

    @Override
    public boolean isEmpty() {
        return tasks.isEmpty();
    }

    @Override
    public Iterator<AbstractBackupTask> iterator() {
        // Unlike listIterator, this is not wrapped in TaskListIterator.
        return tasks.iterator();
    }

    @Override
    public AbstractBackupTask set(int location, AbstractBackupTask object) {
        // remove old value first
        final AbstractBackupTask oldTask = get(location);
        // get runs first, so an out-of-range index throws before any count moves. The old task is
        // subtracted before the new one is added. For example, replacing a task in state 110 with
        // one in state 100 moves one count from finished to pending.
        counter.unbindTask(oldTask);

        // then add the new value
        counter.bindTask(object);
        return tasks.set(location, object);
    }

    @Override
    public int lastIndexOf(Object object) {
        return tasks.lastIndexOf(object);
    }

    @Override
    public ListIterator<AbstractBackupTask> listIterator() {
        // The wrapper gives iterator add, set and remove the same counter bookkeeping as the list
        // methods.
        return new TaskListIterator(tasks.listIterator());
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        // Unbinding is driven by the argument collection and runs only when the backing list
        // reports that something was removed.
        if (tasks.removeAll(collection)) {
            counter.unbindAll(collection);
            return true;
        }
        return false;
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        // Tasks that will be dropped are unbound while they are still listed, and then retainAll
        // removes them. With an empty argument, every task is unbound and removed.
        Iterator<AbstractBackupTask> iterator = tasks.iterator();
        while (iterator.hasNext()) {
            AbstractBackupTask task = iterator.next();
            if (!collection.contains(task)) {
                counter.unbindTask(task);
            }
        }

        return tasks.retainAll(collection);
    }

    @Override
    public int size() {
        return tasks.size();
    }

    @Override
    public List<AbstractBackupTask> subList(int start, int end) {
        return tasks.subList(start, end);
    }

    @Override
    public Object[] toArray() {
        return tasks.toArray();
    }

    @Override
    public ListIterator<AbstractBackupTask> listIterator(int location) {
        return new TaskListIterator(tasks.listIterator(location));
    }

    @Override
    public boolean remove(Object object) {
        // The cast is reached only after the backing list has found and removed an equal element.
        if (tasks.remove(object)) {
            AbstractBackupTask task = (AbstractBackupTask) (object);
            counter.unbindTask(task);
            return true;
        }

        return false;
    }

    @Override
    public <T> T[] toArray(T[] array) {
        return tasks.toArray(array);
    }

    @Override
    public boolean addAll(Collection<? extends AbstractBackupTask> collection) {
        if (tasks.addAll(collection)) {
            counter.bindAll(collection);
            return true;
        }

        return false;
    }

    public BackupTaskList(Collection<? extends AbstractBackupTask> list) {
        // Copies the given tasks into a plain LinkedList and binds none of them, so they start out
        // absent from the tallies.
        this.tasks = new LinkedList<AbstractBackupTask>(list);
        counter = new TaskCounter();
    }

    /**
     * Forwards navigation to the backing list iterator and adds counter bookkeeping to add, set
     * and remove.
     */
    public class TaskListIterator implements ListIterator<AbstractBackupTask> {
        private ListIterator<AbstractBackupTask> delegate;

        public TaskListIterator(ListIterator<AbstractBackupTask> delegate) {
            this.delegate = delegate;
        }

        @Override
        public void add(AbstractBackupTask object) {
            // The task goes in before the cursor and is then counted and given the listener.
            delegate.add(object);
            counter.bindTask(object);
        }

        @Override
        public AbstractBackupTask next() {
            return delegate.next();
        }

        @Override
        public AbstractBackupTask previous() {
            return delegate.previous();
        }

        @Override
        public void set(AbstractBackupTask object) {
            // The task being replaced is taken as the one at previousIndex, read from the outer
            // list. It is unbound before the delegate stores the new task.
            final int oldIndex = previousIndex();
            final AbstractBackupTask oldTask = tasks.get(oldIndex);

            // remove the old one first
            counter.unbindTask(oldTask);
            oldTask.removeStateListener(counter.getListener());

            // then bind the new one
            counter.bindTask(object);
            delegate.set(object);
        }

        @Override
        public boolean hasNext() {
            return delegate.hasNext();
        }

        @Override
        public boolean hasPrevious() {
            return delegate.hasPrevious();
        }

        @Override
        public int nextIndex() {
            return delegate.nextIndex();
        }

        @Override
        public int previousIndex() {
            return delegate.previousIndex();
        }

        @Override
        public void remove() {
            // As in set, the task at previousIndex is read and unbound while it is still in the
            // list, and only then does the delegate remove it.
            final int removeIndex = previousIndex();
            final AbstractBackupTask oldTask = tasks.get(removeIndex);

            // remove the task from counter
            counter.unbindTask(oldTask);

            // then remove the task from task list
            delegate.remove();
        }

    }

}
