/*
 * Declares callbacks for an ImageEditor. They cover selecting it, moving or resizing a
 * MagazineChildRectfView with its next size and position, dragging, cancel, update, reset and
 * child selection.
 */
package com.dravelor.recorder.ui.image;

public interface MagazineCallback {
	
	void onSelect(ImageEditor editor);
	
	void onMoveChild(ImageEditor editor, MagazineChildRectfView child, float originalX, float originalY);
	
	void onResizeChild(ImageEditor editor, MagazineChildRectfView child, float childNextWidth, float childNextHeight, float childNextX, float childNextY);
	
	void onMove(float deltaX, float deltaY);

	void onDragStart();

	void onDragEnd();

	void onCancel();
	
	void onUpdate();
	
	void onReset();
	
	void onChildSelected(MagazineChildRectfView view);
}
