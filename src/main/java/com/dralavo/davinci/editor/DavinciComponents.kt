/*
 * Holds one process-wide set of pluggable collaborators, each built by reflection from a class
 * named in a DavinciOption. Provider.reset installs the option and clears every cached instance.
 * Each provide method then creates its instance on first use under the Provider lock and returns
 * the cached one on later calls. Until reset has run, option is null and every provider returns
 * null without creating anything.
 */
package com.dralavo.davinci.editor

import com.dralavo.davinci.DavinciOption
import com.dralavo.davinci.DialogFactory
import com.dralavo.davinci.IDavinciLog
import com.dralavo.davinci.ISegment
import com.dralavo.davinci.IStatistic
import com.dralavo.davinci.ImagePicker
import com.dralavo.davinci.editor.module.api.DavinciService

internal class DavinciComponents {

    /**
     * State lives in the companion, so every caller of Provider sees the same option and the same
     * cached instances.
     */
    companion object {
        /**
         * Source of the classes to instantiate; while null, every provide method skips creation
         * and returns its current field value.
         */
        private var option: DavinciOption? = null
        private var segment: ISegment? = null
        private var davinciLog: IDavinciLog? = null
        private var statistic: IStatistic? = null
        private var dialogFactory: DialogFactory? = null
        private var imagePicker: ImagePicker? = null
        private var davinciService: DavinciService? = null
    }

    internal object Provider {

        @JvmStatic
        fun reset(option: DavinciOption) {
            // Inside the object, this is Provider, the same monitor the provide methods lock, so a
            // reset cannot interleave with an instance being created.
            synchronized(this) {
                DavinciComponents.option = option

                // Clearing the caches makes each provider rebuild from the new option on its next
                // call; after reset(a) then reset(b), provideSegment returns an instance of b's
                // segmentClass, not a's.
                segment = null
                statistic = null
                dialogFactory = null
                imagePicker = null
                davinciService = null

                davinciLog = null
            }
        }

        @JvmStatic
        fun getOption(): DavinciOption? {
            return option
        }

        @JvmStatic
        fun provideSegment(): ISegment? {
            // The fast path reads the cache without taking the lock.
            if (segment != null) return segment

            synchronized(Provider) {
                val option = option
                // With no option the locked block does nothing, and the method returns whatever
                // segment holds, which is null after reset.
                if (option != null) {
                    // A null segmentClass leaves segment null through the safe call, so callers
                    // must handle null even after reset.
                    try {

                        // create it
                        segment = option.segmentClass?.newInstance()

                    } catch (e: Exception) {
                        // Any Exception thrown by newInstance is rethrown as a RuntimeException
                        // whose message names the configured class.
                        throw RuntimeException(
                            "newInstance from " + option.segmentClass
                                    + " failed!"
                        )
                    }
                }
            }

            return segment
        }

        @JvmStatic
        fun provideStatistic(): IStatistic? {
            if (statistic != null) return statistic

            synchronized(Provider) {
                val option = option
                if (option != null) {
                    try {

                        // Same optional pattern as segment: a null statisticClass yields a null
                        // statistic.
                        statistic = option.statisticClass?.newInstance()

                    } catch (e: Exception) {
                        throw RuntimeException(
                            "newInstance from " + option.statisticClass
                                    + " failed!"
                        )
                    }
                }
            }

            return statistic
        }

        @JvmStatic
        fun provideDavinciLog(): IDavinciLog? {
            if (davinciLog != null) return davinciLog

            synchronized(Provider) {
                val option = option
                if (option != null) {
                    try {

                        // Unlike segment and statistic, there is no safe call here; the option's
                        // davinciLog class is used directly.
                        davinciLog = option.davinciLog.newInstance()

                    } catch (e: Exception) {
                        throw RuntimeException(
                            "newInstance from " + option.davinciLog
                                    + " failed!"
                        )
                    }
                }
            }

            return davinciLog
        }

        @JvmStatic
        fun provideDialogFactory(): DialogFactory? {
            if (dialogFactory != null) return dialogFactory

            synchronized(Provider) {
                val option = option
                if (option != null) {
                    try {

                        dialogFactory = option.dialogFactory.newInstance()

                    } catch (e: Exception) {
                        throw RuntimeException(
                            "newInstance from " + option.dialogFactory
                                    + " failed!"
                        )
                    }
                }
            }

            return dialogFactory
        }

        @JvmStatic
        fun provideImagePicker(): ImagePicker? {
            if (imagePicker != null) return imagePicker

            synchronized(Provider) {
                val option = option
                if (option != null) {
                    try {

                        // Optional like segment: a null imagePicker class leaves the picker null.
                        imagePicker = option.imagePicker?.newInstance()

                    } catch (e: Exception) {
                        throw RuntimeException(
                            "newInstance from " + option.imagePicker
                                    + " failed!"
                        )
                    }
                }
            }

            return imagePicker
        }

        @JvmStatic
        fun provideDavinciService(): DavinciService? {
            // Cached after the first successful creation until the next reset.
            if (davinciService != null) return davinciService

            synchronized(Provider) {
                val option = option
                if (option != null) {
                    try {

                        // create it
                        davinciService = option.davinciService.newInstance()

                    } catch (e: Exception) {
                        throw RuntimeException(
                            "newInstance from " + option.davinciService + " failed!"
                        )
                    }
                }
            }

            return davinciService
        }


    }
}
