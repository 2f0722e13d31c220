/*
 * Lists invitation records supplied by a view model. The binding exists only between onCreateView
 * and onDestroyView. onViewCreated wires the toolbar, installs an adapter that starts empty,
 * starts observing, and then asks the view model to load. Each time the list is published, the
 * adapter's items are replaced and the empty placeholder or the list is shown.
 */
package com.landevia.todo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.RecordListAdapter
import com.landevia.todo.databinding.FragmentInvitationRecordsBinding
import com.landevia.todo.viewmodel.InvitationRecordsViewModel

class InvitationRecordsFragment : Fragment() {

    private var binding: FragmentInvitationRecordsBinding? = null
    private val viewModel: InvitationRecordsViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentInvitationRecordsBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding lets the fragment drop the destroyed views. Any binding!! call
        // after this point would throw.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding!!.toolbar.setNavigationOnClickListener { findNavController().navigateUp() }

        val adapter = RecordListAdapter(emptyList())
        binding!!.rvInvitations.layoutManager = LinearLayoutManager(requireContext())
        binding!!.rvInvitations.adapter = adapter

        // Tying the observer to viewLifecycleOwner stops callbacks when the view is destroyed, so
        // the binding!! calls inside only run while the binding is set.
        viewModel.invitations.observe(viewLifecycleOwner) { invitations ->
            adapter.items = invitations
            // This redraws every row because the whole list was swapped rather than diffed.
            adapter.notifyDataSetChanged()
            // The two visibilities are opposites: an empty list shows only the placeholder, and
            // any other list shows only the records.
            binding!!.emptyInvitations.visibility = if (invitations.isEmpty()) View.VISIBLE else View.GONE
            binding!!.rvInvitations.visibility = if (invitations.isNotEmpty()) View.VISIBLE else View.GONE
        }

        // The load runs after the observer is registered, and it runs again each time the view is
        // recreated.
        viewModel.loadInvitations()
    }
}
