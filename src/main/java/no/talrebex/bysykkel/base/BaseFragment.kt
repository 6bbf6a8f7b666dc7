/*
 * Empty common base for fragments that adds nothing to Fragment.
 */
package no.talrebex.bysykkel.base

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment()
