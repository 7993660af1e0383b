[
 {
  "name": "Hearts",
  "dir": [
   {
    "url": "{base}/files/stickers/hearts/heart1.png"
   },
   {
    "url": "{base}/files/stickers/hearts/heart2.png"
   },
   {
    "url": "{base}/files/stickers/hearts/heart3.png"
   },
   {
    "url": "{base}/files/stickers/hearts/heart4.png"
   },
   {
    "url": "{base}/files/stickers/hearts/heart5.png"
   }
  ]
 },
 {
  "name": "Stars",
  "dir": [
   {
    "url": "{base}/files/stickers/stars/star1.png"
   },
   {
    "url": "{base}/files/stickers/stars/star2.png"
   },
   {
    "url": "{base}/files/stickers/stars/star3.png"
   }
  ]
 }
]
