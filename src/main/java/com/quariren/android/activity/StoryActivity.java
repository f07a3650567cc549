/*
 * Story viewer: a FragmentStatePagerAdapter over the stories decoded from the intent. Alongside
 * it, the pages list holds each live StoryFragment by position, or null once destroyed. current is
 * the page that was last started, and showPage stops it before starting the new one. Pager
 * selections, the first post after resume, and onStoryEdge all lead into showPage, while onPause
 * and onResume pause and play the current page.
 */
package com.quariren.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.quariren.android.R;
import com.quariren.android.fragment.StoryFragment;
import com.quariren.android.json.JsonUtils;
import com.quariren.sdk.model.Story;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pages through the stories of EXTRA_STORIES, one StoryFragment each, starting at EXTRA_SELECTED.
 * Only the shown page plays; leaving a story past its last item moves to the next story, and
 * leaving the first or last story closes the screen.
 */
public class StoryActivity extends AbstractImmersiveActivity implements StoryFragment.StoryNavigationListener {

    private final List<Story> stories = new ArrayList<>();
    /**
     * Index matches the pager position; the entry is null where the pager has not built or has
     * destroyed a fragment.
     */
    private final List<StoryFragment> pages = new ArrayList<>();
    private ViewPager pager;
    /**
     * -1 until the first page has been started, which is how onPostResume knows to start one.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);

        // Bad or missing JSON leaves the list empty, and the screen then closes below.
        try {
            Story[] list = JsonUtils.fromJson(getIntent().getStringExtra("com.quariren.android.EXTRA_STORIES"), Story[].class);
            if (list != null) {
                stories.addAll(Arrays.asList(list));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stories without items have nothing to show.
        for (int i = stories.size() - 1; i >= 0; i--) {
            if (stories.get(i) == null || stories.get(i).getItems() == null || stories.get(i).getItems().isEmpty()) {
                stories.remove(i);
            }
        }
        if (stories.isEmpty()) {
            finish();
            return;
        }

        pager = (ViewPager) findViewById(R.id.storyPager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return StoryFragment.newInstance(stories.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                StoryFragment fragment = (StoryFragment) super.instantiateItem(container, position);
                while (pages.size() <= position) pages.add(null);
                pages.set(position, fragment);
                return fragment;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Clearing the entry keeps showPage and the pause and resume calls off a destroyed
                // fragment.
                if (position < pages.size()) pages.set(position, null);
                super.destroyItem(container, position, object);
            }

            @Override
            public int getCount() {
                return stories.size();
            }
        });
        // Selected before the listener is added: no page exists yet, so onPostResume starts it.
        pager.setCurrentItem(findSelected(), false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The pages exist once the pager has laid out, so the selected page starts from here.
        if (pager != null && current < 0) {
            // Posted so it runs after layout, once the current page's fragment exists in pages.
            pager.post(() -> showPage(pager.getCurrentItem()));
        }
    }

    /**
     * The selected story is matched by its user, since it arrives as a separate copy.
     */
    private int findSelected() {
        // Any failure while reading or matching, including a selected story or user that is null,
        // falls back to the first story.
        try {
            Story selected = JsonUtils.fromJson(getIntent().getStringExtra("com.quariren.android.EXTRA_SELECTED"), Story.class);
            for (int i = 0; i < stories.size(); i++) {
                if (stories.get(i).getUser().getId().equals(selected.getUser().getId())) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void showPage(int position) {
        // The previous page is stopped only when it is a different page, so showing the same page
        // again just resumes it.
        if (current >= 0 && current != position) {
            StoryFragment old = getPage(current);
            if (old != null) old.stopStory();
        }
        current = position;
        StoryFragment page = getPage(position);
        // Nothing starts when the page has not been built yet.
        if (page != null) page.resumeStory();
    }

    private StoryFragment getPage(int position) {
        return position >= 0 && position < pages.size() ? pages.get(position) : null;
    }

    @Override
    public void onStoryEdge(boolean next) {
        // Steps from the pager's page; for example, at the last of 3 stories (index 2) a forward
        // step gives 3, which is out of range and closes the screen.
        int target = pager.getCurrentItem() + (next ? 1 : -1);
        if (target < 0 || target >= stories.size()) {
            finish();
        } else {
            pager.setCurrentItem(target, true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StoryFragment page = getPage(current);
        // When current is -1 or its page is gone, getPage returns null and nothing is paused.
        if (page != null) page.pauseStory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StoryFragment page = getPage(current);
        // On the first resume current is still -1, so nothing plays here; onPostResume starts the
        // first page.
        if (page != null) page.playStory();
    }
}
