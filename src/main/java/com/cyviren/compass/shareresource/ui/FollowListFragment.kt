package com.cyviren.compass.shareresource.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.cyviren.compass.lib_business_share_resource.bindings.FollowListBinding
import com.cyviren.compass.shareresource.model.FollowListType
import com.cyviren.compass.shareresource.ui.adapter.FollowListAdapter
import com.cyviren.compass.shareresource.viewmodel.FollowListViewModel
import com.cyviren.compass.shareresource.viewmodel.FollowViewModel

/**
 * The uploaders the user follows (Following) or the recommended ones (FollowRec), page by page.
 * fragment_follow_list binds its title, back button, pull-to-refresh and load-more to [Listener];
 * a row opens the uploader's profile, its button follows or unfollows.
 */
class FollowListFragment : Fragment() {

    /** What the layout's back button, refresh and load-more call. */
    interface Listener {
        fun onRefresh()
        fun onLoadMore()
        fun onClick()
    }

    companion object {
        fun newInstance(type: FollowListType, isDarkMode: Boolean, source: String?): FollowListFragment =
            FollowListFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("page_type", type)
                    putBoolean("is_dark_mode", isDarkMode)
                    putString("source", source)
                }
            }
    }

    private val pageType: FollowListType?
        get() = arguments?.getSerializable("page_type") as? FollowListType

    private val source: String
        get() = arguments?.getString("source").orEmpty()

    private val listViewModel: FollowListViewModel by lazy {
        ViewModelProvider(this)[FollowListViewModel::class.java]
    }

    private val followViewModel: FollowViewModel by lazy {
        ViewModelProvider(this)[FollowViewModel::class.java]
    }

    private val adapter = FollowListAdapter(
        onContentClick = { item -> context?.let { UserProfileActivity.startFromFollowInfo(it, item) } },
        onFollowBtnClick = { item -> followViewModel.changeFollowState(item, source) },
        onLoadMore = { load(refresh = false) }
    )

    private var binding: FollowListBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FollowListBinding.inflate(inflater)
        this.binding = binding
        binding.lifecycleOwner = viewLifecycleOwner
        listViewModel.listType.value = pageType
        binding.setViewModel(listViewModel)
        binding.setAdapter(adapter)
        binding.setListener(object : Listener {
            override fun onRefresh() = load(refresh = true)
            override fun onLoadMore() = load(refresh = false)
            override fun onClick() {
                activity?.finish()
            }
        })
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val result = if (listViewModel.isFollowRec) followViewModel.recommendResult else followViewModel.defaultResult
        result.observe(viewLifecycleOwner) { page ->
            binding?.refreshLayout?.finishRefresh()
            binding?.refreshLayout?.finishLoadMore()
            val items = page?.response?.data?.list ?: return@observe
            // The first page replaces what is shown; later pages are added below it.
            if (page.page <= 1) adapter.replaceItems(items) else adapter.appendItems(items)
        }
        followViewModel.changeStateResult.observe(viewLifecycleOwner) { change ->
            if (change?.isSuccess == true) adapter.updateItem(change.info)
        }
        load(refresh = true)
    }

    private fun load(refresh: Boolean) {
        if (listViewModel.isFollowRec) {
            followViewModel.postRecommendRequest(refresh)
        } else {
            followViewModel.postDefaultRequest(refresh)
        }
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }
}
