package tw.com.BelteTia.Adapters

class SharingLinkMissionDetailAdapter {

    companion object {
        private const val TAG = "Adapter_SharingLinkMissionDetail"
        /**
         * Kept in the companion, so every instance of this adapter shares one selection list.
         */
        var selectedItems = ArrayList<Int>()

        private const val typeTitle = 1
        private const val typeData = 2
    }
}
