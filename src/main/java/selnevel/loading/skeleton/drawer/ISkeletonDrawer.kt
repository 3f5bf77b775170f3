package selnevel.loading.skeleton.drawer

/** A view that shows a loading skeleton while its content is not there; d() stops the skeleton. */
interface ISkeletonDrawer {
    fun d()
}
