package selnevel.loading.skeleton.drawer

/** A view that shows a loading placeholder until its content is ready. */
interface ISkeletonDrawer {
    /** Stops the placeholder, so the view shows its own content again. */
    fun d()
}
