package app.ads

/** One reward request: settled once it has its outcome; granted after a reward or a full video. */
class RewardState {
    var settled = false
    var granted = false
}
