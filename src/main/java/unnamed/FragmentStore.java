/*
 * Tracks fragments in two structures: an ordered list of added fragments, changed under a lock on
 * that list, and a map from each who string to its FragmentState, where a null value keeps the key
 * but has no state. addFragment and removeFragment keep each fragment's mAdded flag in step with
 * the list, while the map serves lookups, setState updates and removeInactive pruning.
 */
package unnamed;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FragmentStore {

    public final ArrayList<Fragment> fragments = new ArrayList<>();
    public final HashMap<String, FragmentState> fragmentStates = new HashMap<>();

    /**
     * Returns a copy made under the lock, or the shared immutable empty list when nothing is
     * added.
     */
    public List<Fragment> getAddedFragments() {
        if (fragments.isEmpty()) {
            return Collections.emptyList();
        }
        synchronized (fragments) {
            return new ArrayList<>(fragments);
        }
    }

    public List<Fragment> getActiveFragments() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        for (FragmentState state : fragmentStates.values()) {
            if (state != null) {
                fragments.add(state.fragment);
            } else {
                // A null state still adds a null element, so the result's size equals the map's.
                fragments.add(null);
            }
        }
        return fragments;
    }

    public void addFragment(Fragment fragment) {
        // A fragment already in the list, compared by equals, throws rather than being added
        // twice.
        if (fragments.contains(fragment)) {
            throw new IllegalStateException("Fragment already added: " + fragment);
        }
        synchronized (fragments) {
            fragments.add(fragment);
        }
        fragment.mAdded = true;
    }

    public void removeFragment(Fragment fragment) {
        synchronized (fragments) {
            fragments.remove(fragment);
        }
        fragment.mAdded = false;
    }

    public void setState(int state) {
        for (Fragment f : fragments) {
            FragmentState fragmentState = fragmentStates.get(f.mWho);
            if (fragmentState != null) {
                fragmentState.state = state;
            }
        }
        // This pass reaches every non-null state, including those whose fragment isn't in the
        // added list.
        for (FragmentState fragmentState : fragmentStates.values()) {
            if (fragmentState != null) {
                fragmentState.state = state;
            }
        }
    }

    public void removeInactive() {
        fragmentStates.values().removeAll(Collections.singleton(null));
    }

    public Fragment findFragmentByWho(String who) {
        FragmentState state = fragmentStates.get(who);
        return state != null ? state.fragment : null;
    }

    /**
     * True even when the key maps to a null state, whereas findFragmentByWho then returns null.
     */
    public boolean containsWho(String who) {
        return fragmentStates.containsKey(who);
    }
}
