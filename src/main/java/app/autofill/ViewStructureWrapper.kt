/*
 * Forwards child creation, bounds and id calls to a ViewStructure unchanged.
 */
package app.autofill

import android.view.ViewStructure

object ViewStructureWrapper {

    /**
     * Returns the index of the first added child; pass that index and the ones after it to
     * newChild.
     */
    public fun addChildCount(structure:ViewStructure, childCount:Int): Int = structure.addChildCount(childCount)

    public fun newChild(structure: ViewStructure, index: Int): ViewStructure = structure.newChild(index)

    public fun setDimens(structure: ViewStructure, left: Int, top: Int, scrollX: Int, scrollY: Int, width: Int, height: Int) = structure.setDimens(left, top, scrollX, scrollY, width, height)

    public fun setId(structure: ViewStructure, id: Int, packageName: String?, typeName: String?, entryName: String?) = structure.setId(id , packageName , typeName , entryName)

}
